/*
 * Parses a timed lyric file stored beside a song into LrcInfo entries, with optional per-word
 * timings. readLRC swaps the song path's extension for .trc and skips tag lines and blank lines.
 * Each time tag on a line becomes its own entry, and all entries from that line share its text.
 * TimeStr turns one tag into milliseconds. readLRC returns null for an empty path or on any
 * exception, and an empty list when the file does not exist.
 */
package com.video.android.utils;

import com.video.android.entity.LrcInfo;
import com.renlario.im.vo.teach.song.WordInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Analysis {

	public static List<LrcInfo> readLRC(String song_path) {
		try {
			List<LrcInfo> list = new ArrayList<LrcInfo>();
			if ("".equals(song_path)) {
				list = null;
			} else {
				File f = new File(song_path.substring(0,
						song_path.lastIndexOf("."))
						+ ".trc");
				if (f.exists()) {
					FileInputStream fis = new FileInputStream(f);
					try {
					InputStreamReader isr = new InputStreamReader(fis, "utf-8");
					BufferedReader br = new BufferedReader(isr);
					int line = 0;
					while (true) {
						String s = br.readLine();
						if (s == null)
							break;
						// The added space keeps a text part after the last ], so split never drops
						// it, and an empty line becomes exactly one space, which the check below
						// skips.
						s = s + " ";
						if (s.indexOf("[ar:") == -1 && s.indexOf("[ti:") == -1
								&& s.indexOf("[by:") == -1
								&& s.indexOf("[al:") == -1
								&& s.indexOf("[offset:") == -1
								&& s.indexOf("[total:") == -1
								&& s.equals(" ") != true) {
							line++;
							s = s.replace("[", "");
							String[] splitLrc_data = s.split("]");
							// Every part but the last is a time tag, and the last part is the
							// text. For example, [00:01.00][00:30.50]Hi gives two entries, at 1000
							// ms and 30500 ms, both with the text "Hi ".
							for (int i = 0; i < splitLrc_data.length - 1; i++) {
								List<WordInfo> wordList = new ArrayList<WordInfo>();
								LrcInfo info = new LrcInfo();
								int lineTime = TimeStr(splitLrc_data[i]);
								info.setLrc_time(lineTime);
								String temp = splitLrc_data[splitLrc_data.length - 1];
								String lineWord = "";
								if (temp.contains("<")) {
									// Word timings are offset>word pairs after each <. Text before
									// the first < is dropped. Offsets add up from the line time,
									// so <10>a<20>b on a 1000 ms line gives a at 1010 and b at
									// 1030.
									String[] word = temp.split("<");
									for (int j = 1; j < word.length; j++) {
										String t = word[j];
										lineTime += Integer
												.valueOf(t.substring(0,
														t.indexOf(">")));
										String w = t.substring(t
												.indexOf(">") + 1);
										lineWord += w;
										WordInfo wi = new WordInfo();
										wi.setTime(lineTime);
										wi.setWord(w);
										wordList.add(wi);
									}
									info.setLrc(wordList);
									info.setInfo(lineWord);
								} else {
									info.setInfo(temp);
								}
								list.add(info);
							}
						}
					}
					} finally {
						fis.close();
					}
				}
			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception FNFE) {
				FNFE.printStackTrace();
			}
		}
		return null;
	}

	public static int TimeStr(String timeStr) {
		// Splits on colon and dot and reads minute, second and hundredths: 01:02.50 gives
		// (60+2)*1000+50*10 = 62500 ms. Fewer than three parts, or a part that is not a number, is
		// logged and yields 0.
		String[] timeData = timeStr.replace(":", ".").replace(".", "@")
				.split("@");
		int currentTime = 0;
		try {
			int minute = Integer.parseInt(timeData[0]);
			int second = Integer.parseInt(timeData[1]);
			int millisecond = Integer.parseInt(timeData[2]);
			currentTime = (minute * 60 + second) * 1000 + millisecond * 10;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return currentTime;
	}
}
