/*
 * Reads the stream to its end in 1024-byte chunks and returns every byte; a null stream gives
 * null, and the stream is left open.
 */
package com.zaldatra.android.exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTool {

	public static byte[] readStream(InputStream in) throws IOException
	{
		if(in!=null)
		{
			byte[] data=new byte[1024];
			int len=0;
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			while((len=in.read(data))!=-1)
			{
				bos.write(data, 0, len);
			}
			return bos.toByteArray();
		}
		return null;
	}
}
