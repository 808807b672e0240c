/*
 * Decodes one framed push message per Read call. Each frame has an 8-byte header (version short,
 * property length short, data length int), then a property block of newline-separated key:value
 * lines, then a data block of records. Each record is an 8-byte id, a 4-byte body length and that
 * many body bytes. Any framing check that fails closes the stream and throws IOException.
 */
package com.qihoo360.news.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

import com.qihoo360.news.utils.miop.FormatUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class MessageInputStream {
	private DataInputStream in;
	
	public MessageInputStream(InputStream in) {
		this.in = new DataInputStream(in);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@SuppressLint("NewApi")
	public Message Read() throws IOException {
		
		//读取消息头
		byte[] header = new byte[8];
		in.readFully(header);
		short version = FormatUtil.stream2Short(header, 0);
		short proplen = FormatUtil.stream2Short(header, 2);
		int datalen = FormatUtil.stream2Int(header, 4);
		// Version must be 0, and properties plus data may total at most 1048576 bytes. For
		// example, proplen 100 allows datalen up to 1048476.
		if(version != 0 || proplen < 0 || datalen < 0 || datalen > 1048576 - proplen) {
			in.close();
			throw new IOException("Unexpected messages received from server.");
		}
		
		Message message = new Message();
		//读取消息内容
		if(proplen + datalen > 0) {
			byte[] contentByte = new byte[proplen + datalen];
			in.readFully(contentByte);
			//处理消息属性
			if(proplen > 0) {
		        String prop = new String(contentByte,0,proplen, Charset.defaultCharset());
		        String[] properties = prop.split("\n");
		        for(int i=0; i<properties.length; ++i) {
		        	String[] keyValues = properties[i].split(":");
		        	message.addProperty(keyValues[0], keyValues[1]);
		        }
			}
			//处理消息内容
			if(datalen > 0) {
				int offset = proplen;
				int end = proplen + datalen;
				while(offset<end) {
					// A record needs at least 12 header bytes (8 id plus 4 length), so fewer
					// remaining bytes means a truncated record.
					if(end - offset < 12) {
						in.close();
						throw new IOException("Unexpected messages received from server.");
					}
					long messageid = FormatUtil.stream2Long(contentByte, offset);
					offset += 8;
					int bodylen = FormatUtil.stream2Int(contentByte, offset);
					offset += 4;
					// The body must fit in the bytes left before end, so a record can never read
					// past the data block.
					if(bodylen < 0 || bodylen > end - offset) {
						in.close();
						throw new IOException("Unexpected messages received from server.");
					}
					byte[] body = new byte[bodylen];
					if(bodylen > 0) {
						for(int i=0; i<bodylen; ++i)
							body[i] = contentByte[offset + i];
					}
					offset += bodylen;
					message.addMessageData(new MessageData(messageid, body));
				}
			}
		}
		return message;
	}
}
