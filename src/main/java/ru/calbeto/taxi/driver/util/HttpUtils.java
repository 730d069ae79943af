/*
 * Performs a GET request and returns the body as UTF-8 text; fetchUrl opens the connection and
 * stream, readResponse reads the body, and each failure is logged and turned into an empty string.
 */
package ru.calbeto.taxi.driver.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtils {

	public static String fetchUrl(String address) {
		try 
		{
			URL url = new URL(address);
			HttpURLConnection connection = 
					(HttpURLConnection) url.openConnection();
			InputStream stream;
			try 
			{
				// getInputStream sends the request and throws IOException for a failed connection
				// or an error status, which returns an empty string here.
				stream = connection.getInputStream();
				int statusCode = connection.getResponseCode();
				int statusIdx = statusCode / 100;
			}
			catch(IOException e)
			{
				AppLog.logErrorException("Ошибка при отправке GET-запроса", e);
				return "";
			}
			try {
				return readResponse(connection, stream);
			}
			finally
			{
				// The connection is released after reading, whether readResponse returns or
				// throws.
				connection.disconnect();
			}
		}
		catch(Exception ex)
		{
			AppLog.logErrorException("Ошибка при обработке GET-запроса", ex);
			return "";
		}
	}

	private static String readResponse(HttpURLConnection connection, InputStream stream) {
		try 
		{
			int length = 
					connection.getContentLength();
			InputStream in = new BufferedInputStream(stream);
			// Only a positive Content-Length is read; an unknown length of -1 or zero yields an
			// empty string, and a stream that ends early yields null.
			if(length > 0)
			{
				int done = 0;
				byte[] data = new byte[length];
				done = in.read(data, 0, length);
				while(done < length)
				{
					int read = in.read(data, 0 + done, length - done);
					if(read == -1) return null;
					done += read;
				}
				String encoding = "UTF-8";
				String result = new String(data, encoding);
				return result;
			}
			return "";
		}		
		catch(Exception ex)
		{
			AppLog.logErrorException("Ошибка при чтении данных", ex);
			return "";
		}
	}


}
