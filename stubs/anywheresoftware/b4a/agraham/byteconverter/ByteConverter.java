/*
 * Stand-in for the ByteConverter library (anywheresoftware.b4a.agraham.byteconverter.ByteConverter).
 */
package anywheresoftware.b4a.agraham.byteconverter;

import java.io.UnsupportedEncodingException;

public class ByteConverter {
	public String StringFromBytes(byte[] bytes, String encoding) throws UnsupportedEncodingException {
		return new String(bytes, encoding);
	}
}
