/*
 * Parses the timed lyric file stored beside a downloaded song into LrcInfo entries, one for each
 * time tag, with word timings when the text carries <offset> markers. readLRC reads the file line
 * by line and passes each tag to TimeStr, which returns milliseconds; word times are then built
 * from that base. Any exception while reading makes readLRC return null, not a partial list.
 */
package com.renlario.im.ui.teach.song;

import com.renlario.im.vo.teach.song.LrcInfo;
import com.renlario.im.vo.teach.song.WordInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Analysis {
    /**
     * 获取LRC歌词
     *
     * @param song_path 歌曲下载的路径,读取同名的.trc文件
     * @return LRC歌词List
     */
    public static List<LrcInfo> readLRC(String song_path) {
        try {
            List<LrcInfo> lrc_list = new ArrayList<LrcInfo>();
            // An empty path returns null. A path with no dot makes lastIndexOf return -1, the
            // substring throws, and the catch below also returns null.
            if ("".equals(song_path))
                return null;
            {
                // The text after the last dot is swapped for .trc, so /x/song.mp3 reads
                // /x/song.trc; a missing file gives an empty list, not null.
                String ext = song_path.substring(0, song_path.lastIndexOf("."));
                File LRC = new File(ext + ".trc");//读取本地文件
                if (LRC.exists()) {
                    FileInputStream fis = new FileInputStream(LRC);
                    try {
                    InputStreamReader isr = new InputStreamReader(fis, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    String temp = "";
                    while ((temp = br.readLine()) != null) {
                        // The added space turns a blank line into " ", which the filter skips, and
                        // it stays at the end of the line's text.
                        temp += " ";
                        if (temp.indexOf("[ar:") == -1 && temp.indexOf("[ti:") == -1 && temp.indexOf("[by:") == -1 && temp.indexOf("[al:") == -1 && temp.indexOf("[offset:") == -1 && temp.indexOf("[total:") == -1 && !temp.equals(" ")) {
                            // Dropping "[" and splitting on "]" leaves each tag followed by the
                            // text: "[00:12.50][01:02.00]hi" gives 00:12.50, 01:02.00 and "hi ",
                            // so two entries share one text. A line with no "]" gives one piece
                            // and no entry.
                            temp = temp.replace("[", "");
                            String aTemp[] = temp.split("]");
                            for (int i = 0; i < aTemp.length - 1; i++) {
                                List<WordInfo> word_list = new ArrayList<WordInfo>();
                                LrcInfo lrc = new LrcInfo();
                                int time = TimeStr(aTemp[i]);
                                lrc.setLrc_time(time);
                                String temp1 = aTemp[aTemp.length - 1];
                                if (temp1.contains("<")) {
                                    String[] aTemp2 = temp1.split("<");
                                    List<WordInfo> lrc1 = new ArrayList<WordInfo>();
                                    String info = "";
                                    // Index 0 holds the text before the first "<" and is not kept.
                                    // Offsets accumulate: base 12500 with <30>he<20>llo puts he at
                                    // 12530 and llo at 12550, and info becomes "hello ".
                                    for (int j = 1; j < aTemp2.length; j++) {
                                        String str = aTemp2[j];
                                        int t = Integer.valueOf(str.substring(0, str.indexOf(">")));
                                        time += t;
                                        String word = str.substring(str.indexOf(">") + 1);
                                        info += word;
                                        WordInfo wordInfo = new WordInfo();
                                        wordInfo.setTime(time);
                                        wordInfo.setWord(word);
                                        lrc1.add(wordInfo);
                                    }
                                    lrc.setLrc(lrc1);
                                    lrc.setInfo(info);
                                } else {
                                    lrc.setInfo(temp1);
                                }
                                lrc_list.add(lrc);
                            }
                        }
                    }
                    } finally {
                        fis.close();
                    }
                }
            }
            return lrc_list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Both : and . become one separator, so 00:12.50 splits into 0, 12 and 50, giving
     * (0*60+12)*1000+50*10 = 12500; the last field counts hundredths. Fewer than three fields or a
     * non-number is caught and returns 0.
     */
    public static int TimeStr(String timeStr) {
        timeStr = timeStr.replace(":", ".");
        timeStr = timeStr.replace(".", "@");

        String timedata[] = timeStr.split("@");

        int minute = 0;
        try {
            minute = Integer.parseInt(timedata[0]);
            int second = Integer.parseInt(timedata[1]);
            int millisecond = Integer.parseInt(timedata[2]);

            int currentTime = (minute * 60 + second) * 1000 + millisecond * 10;

            return currentTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


}
