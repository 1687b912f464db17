/*
 * Unpacks a recording container into one or two playable audio files written next to it, and plays
 * them together. The constructor reads a 5-byte text tag and an 8-byte length, and copies that
 * many bytes to a .3gp file. When the tag reads "true", it also copies the remaining bytes to an
 * .mp3 file. prepare builds a MediaPlayer for each extracted file, start runs them together, stop
 * halts and re-prepares them, and release frees the players and deletes the extracted files. The
 * isRelease, isPrepare and isStart flags gate these steps into the order: construct, prepare,
 * start, then stop or seek, then release.
 */
package Ye.Parse;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AppAudioFile{

                 /**
                  * Path of the container; the extracted file names are built from it by swapping
                  * its last three characters.
                  */
                 private String appAudioFilePath;
                 
                 private String firstAudioFilePath;
                 
                 private String secondAudioFilePath;
                 
                 /**
                  * Plays the .3gp part on the system stream; it is built by every successful
                  * prepare.
                  */
                 private MediaPlayer firstAudioMediaPlayer;
                 
                 /**
                  * Built only when the tag was "true"; plays the .mp3 part on the music stream,
                  * and is the player that position reporting and seeking use.
                  */
                 private MediaPlayer secondAudioMediaPlayer;
                 
                 /**
                  * True between a successful prepare and release; most public methods do nothing
                  * or return -1 without it.
                  */
                 private boolean isPrepare = false;
                 
                 /**
                  * Set by start; stop, forward and backward act only once it is true.
                  */
                 private boolean isStart = false;
                 
                 private boolean isStop = true;
                 
                 /**
                  * Starts true so the first prepare runs; prepare clears it and release sets it
                  * again, so extra prepare calls are ignored until release.
                  */
                 private boolean isRelease = true;
                 
                 /**
                  * Taken from the tag; decides whether a second file is extracted and a second
                  * player is built.
                  */
                 private boolean isHeadSetOn = false;
                 
                 // file layout: 5-byte tag, 8-byte length of the first audio, first audio, then the optional second audio
                 public AppAudioFile(String filePath) {
                            this.appAudioFilePath = filePath;
                            
                            RandomAccessFile randomAccessAppAudioFile = null;
                            try {
                                       randomAccessAppAudioFile = new RandomAccessFile(filePath,"r");
                                       
                                       // Reads the tag; trim removes trailing spaces or zero
                                       // bytes, so the 4-character "true" can match inside the
                                       // 5-byte field.
                                       randomAccessAppAudioFile.seek(0);
                                       byte[] datas = new byte[5];
                                       randomAccessAppAudioFile.read(datas);
                                       String tag = new String(datas).trim();
                                       
                                       randomAccessAppAudioFile.seek(5);
                                       // readLong takes the next 8 bytes as a big-endian length of
                                       // the first part.
                                       long contentLength = randomAccessAppAudioFile.readLong();
                                       long fileLength = randomAccessAppAudioFile.length();
                                       // Rejects lengths that are negative, that run past the end
                                       // of the file, or that would not fit an int-sized array for
                                       // either part; e.g. a 1013-byte file allows at most 1000.
                                       // The thrown IOException is caught and printed below.
                                       if (contentLength < 0 || contentLength > fileLength - (5 + 8)
                                                  || contentLength > Integer.MAX_VALUE
                                                  || fileLength - contentLength - (5 + 8) > Integer.MAX_VALUE) {
                                                  randomAccessAppAudioFile.close();
                                                  throw new IOException("Invalid content length: " + contentLength);
                                       }
                                       int contentSize = (int) contentLength;
                                       
                                       datas = new byte[contentSize];
                                       // The first part starts right after the 13-byte header.
                                       randomAccessAppAudioFile.seek(5 + 8);
                                       randomAccessAppAudioFile.read(datas);
                                       
                                       // Drops the last three characters (the length of ".ym") and
                                       // appends ".3gp", e.g. "/a/song.ym" becomes "/a/song.3gp".
                                       firstAudioFilePath = appAudioFilePath.substring(0, appAudioFilePath.length() - ".ym".length()) + ".3gp";
                                       
                                       // Read-write mode creates the file if missing; writing
                                       // starts at offset 0, and the inner finally closes it even
                                       // when the write fails.
                                       RandomAccessFile randomAccessFirstAudioFile = new RandomAccessFile(firstAudioFilePath,"rw");
                                       try {
                                                  randomAccessFirstAudioFile.seek(0);
                                                  randomAccessFirstAudioFile.write(datas);
                                       } finally {
                                                  randomAccessFirstAudioFile.close();
                                       }
                                       
                                       // Only "true" brings a second part; "false" or any other
                                       // tag leaves isHeadSetOn false, and no .mp3 is written.
                                       if(tag.equals("true")) {
                                                  isHeadSetOn = true;
                                                  
                                                  randomAccessAppAudioFile.seek(5 + 8 + contentSize);
                                                  // The second part is everything after the first;
                                                  // e.g. in a 1013-byte file with a length of 500,
                                                  // bytes 513 to 1012 become the .mp3.
                                                  datas = new byte[(int) (fileLength - contentSize - (5 + 8))];
                                                  randomAccessAppAudioFile.read(datas);
                                                  
                                                  // Same name swap as for the first part, ending in
                                                  // ".mp3".
                                                  secondAudioFilePath = appAudioFilePath.substring(0, appAudioFilePath.length() - ".ym".length()) + ".mp3";
                                                  RandomAccessFile randomAccessSecondAudioFile = new RandomAccessFile(secondAudioFilePath,"rw");
                                                  try {
                                                             randomAccessSecondAudioFile.seek(0);
                                                             randomAccessSecondAudioFile.write(datas);
                                                  } finally {
                                                             randomAccessSecondAudioFile.close();
                                                  }
                                        }
                                        else if(tag.equals("false")) {
                                                  isHeadSetOn = false;
                                        }
                                        
                                        randomAccessAppAudioFile.close();
                            } catch (FileNotFoundException e) {
                                       e.printStackTrace();
                            } catch (IOException e) {
                                       e.printStackTrace();
                            } finally {
                                       // closes the work after a failed read or write too; a
                                       // second close does nothing
                                       if (randomAccessAppAudioFile != null) {
                                                  try {
                                                             randomAccessAppAudioFile.close();
                                                  } catch (IOException e) {
                                                             e.printStackTrace();
                                                  }
                                       }
                            }
                 }
                 
                 public void prepare() {
                            // Runs only while released, so calling prepare again without release
                            // has no effect.
                            if (isRelease) {
                                       try {
                                                  // Stops and frees any players still referenced
                                                  // before new ones are created.
                                                  if (firstAudioMediaPlayer != null)
                                                  {
                                                             firstAudioMediaPlayer.stop();
                                                             firstAudioMediaPlayer.release();
                                                             firstAudioMediaPlayer = null;
                                                  }

                                                  if (secondAudioMediaPlayer != null)
                                                  {
                                                             secondAudioMediaPlayer.stop();
                                                             secondAudioMediaPlayer.release();
                                                             secondAudioMediaPlayer = null;
                                                  }

                                                  firstAudioMediaPlayer = new MediaPlayer();
                                                  firstAudioMediaPlayer.setDataSource(firstAudioFilePath);
                                                  firstAudioMediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                                                  // MediaPlayer.prepare blocks until the file is ready
                                                  // to play.
                                                  firstAudioMediaPlayer.prepare();

                                                  if (isHeadSetOn) {
                                                             secondAudioMediaPlayer = new MediaPlayer();
                                                             secondAudioMediaPlayer.setDataSource(secondAudioFilePath);
                                                             secondAudioMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                             secondAudioMediaPlayer.prepare();
                                                   }

                                                   // Flags change only after every player is prepared;
                                                   // if any step throws, they keep their old values,
                                                   // and prepare can be tried again.
                                                   isPrepare = true;
                                                   isRelease = false;
                                       } catch (IllegalArgumentException e) {
                                       e.printStackTrace();
                                       } catch (IllegalStateException e) {
                                       e.printStackTrace();
                                       } catch (IOException e) {
                                       e.printStackTrace();
                                       }
                            }
                 }
                 
                 public void start() {
                            // Needs prepare first. The second player is started before the first
                            // is moved to 130 ms and started.
                            if (isPrepare) {
                                       if (secondAudioMediaPlayer != null)
                                                  secondAudioMediaPlayer.start();
                                       
                                       firstAudioMediaPlayer.seekTo(130);
                                       firstAudioMediaPlayer.start();
                                       
                                       isStart = true;
                                       isStop = false;
                             }
                 }
                 
                 /**
                  * Players stay allocated, prepared again, and isRelease stays false; only release()
                  * frees them.
                  */
                 public void stop()
                 {
                            // Acts only after start has run on prepared players.
                            if (isPrepare && isStart) {
                                       
                                                  if (firstAudioMediaPlayer != null)
                                                             firstAudioMediaPlayer.stop();
                                                  
                                                  if (secondAudioMediaPlayer != null)
                                                             secondAudioMediaPlayer.stop();
                                       isStop = true;

                                       // A stopped player must be prepared again before start()
                                       // can replay it.
                                       try {
                                                  if (firstAudioMediaPlayer != null)
                                                             firstAudioMediaPlayer.prepare();

                                                  if (secondAudioMediaPlayer != null)
                                                             secondAudioMediaPlayer.prepare();
                                       } catch (IOException e) {
                                       e.printStackTrace();
                                       }
                            }
                 }
                 
                 public int getDuration() {
                            // Duration comes from the first player only; it is -1 before prepare
                            // or after release.
                            return ((isPrepare && firstAudioMediaPlayer != null) ? firstAudioMediaPlayer.getDuration() : -1);
                 }
                 
                 public int getCurrentPosition() {
                            if(isPrepare) {
                                       // When both players exist, the second player's position is
                                       // reported, matching the player that forward and backward
                                       // move.
                                       if (secondAudioMediaPlayer != null)
                                                  return  secondAudioMediaPlayer.getCurrentPosition();
                                       else if (firstAudioMediaPlayer != null)
                                                  return  firstAudioMediaPlayer.getCurrentPosition();
                            }
                            
                            return -1;
                 }
                 
                 public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
                            // Has effect only after prepare, since before it no player exists and
                            // the listener is dropped. The same listener goes to both players, so
                            // it can run once for each player that finishes.
                            if(isPrepare) {
                                       if(firstAudioMediaPlayer != null)
                                                  firstAudioMediaPlayer.setOnCompletionListener(completionListener);
                                       
                                       if (secondAudioMediaPlayer != null)
                                                  secondAudioMediaPlayer.setOnCompletionListener(completionListener);
                            }
                 }
                 
                public void release() {        
                   // Acts only when prepared. Each player is released before its extracted file is
                   // deleted, and the .mp3 is deleted only when a second player exists; the
                   // container itself is left in place.
                   if (isPrepare) {
                        if (firstAudioMediaPlayer != null)
                        {
                                    firstAudioMediaPlayer.release();
                                    firstAudioMediaPlayer = null;
                                    File firstAudioFile = new File(firstAudioFilePath);
                                    if(firstAudioFile.exists())
                                               firstAudioFile.delete();
                         }

                         if (secondAudioMediaPlayer != null)
                         {
                                    secondAudioMediaPlayer.release();
                                    secondAudioMediaPlayer = null;
                                    
                                    File secondAudioFile = new File(secondAudioFilePath);
                                    if(secondAudioFile.exists())
                                               secondAudioFile.delete();
                         }

                       // Re-enables prepare and turns off every method gated on isPrepare.
                       isRelease = true;
                       isPrepare = false;
                 }
          }
          
          public void forward(int seekTime) {
                     if(isPrepare && isStart) {
                                // Only the second player is moved: both pause, the second jumps
                                // seekTime ms ahead of its own position, and both restart, so the
                                // first keeps its position. E.g. at 40000 ms, forward(5000) seeks
                                // to 45000. Without a second player nothing happens.
                                if(secondAudioMediaPlayer != null) {
                                           firstAudioMediaPlayer.pause();
                                           secondAudioMediaPlayer.pause();
                                           
                                           secondAudioMediaPlayer.seekTo(secondAudioMediaPlayer.getCurrentPosition() + seekTime);
                                           secondAudioMediaPlayer.start();
                                         
                                           firstAudioMediaPlayer.start();
                                }
                     }
          }
          
          public void backward(int seekTime)
          {
                     if(isPrepare && isStart) {
                                // Same as forward but seeks seekTime ms back, e.g. from 40000 ms
                                // backward(5000) seeks to 35000.
                                if(secondAudioMediaPlayer != null) {
                                           firstAudioMediaPlayer.pause();
                                           secondAudioMediaPlayer.pause();
                                           
                                           secondAudioMediaPlayer.seekTo(secondAudioMediaPlayer.getCurrentPosition() - seekTime);
                                           secondAudioMediaPlayer.start();
                                           
                                           firstAudioMediaPlayer.start();
                                }
                     }
          }

}
