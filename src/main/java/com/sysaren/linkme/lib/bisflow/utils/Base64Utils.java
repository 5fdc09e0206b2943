package com.sysaren.linkme.lib.bisflow.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Utils {

    static private int decodeChar(char c)
    {
        int rc = 0;

        if (c >= 'A' && c <= 'Z')
        {
            rc = c - 'A';
        }
        else if (c >= 'a' && c <= 'z')
        {
            rc = c - 'a' + 26;
        }
        else if (c >= '0' && c <= '9')
        {
            rc = c - '0' + 26 + 26;
        }
        else
        {
            switch (c)
            {
                case '+':
                    rc = 62;
                    break;

                case '/':
                    rc = 63;
                    break;

                case '=':
                    rc = 0;
                    break;

                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
        }

        return rc;
    }

    static private final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Decodes the given Base64 string into the output stream.
     *
     * @param s  the Base64 encoded data
     * @param os the stream receiving the decoded bytes
     * @throws IOException
     *           If writing to the stream fails.
     */
    static private void decodeInto(String s, OutputStream os) throws IOException
    {
        int i = 0;
        int len = s.length();

        while (true)
        {
            while (i < len && s.charAt(i) <= ' ')
                i++;

            if (i == len)
                break;

            int tri = (decodeChar(s.charAt(i)) << 18)
                    + (decodeChar(s.charAt(i + 1)) << 12)
                    + (decodeChar(s.charAt(i + 2)) << 6)
                    + (decodeChar(s.charAt(i + 3)));

            os.write((tri >> 16) & 255);
            if (s.charAt(i + 2) == '=')
                break;
            os.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=')
                break;
            os.write(tri & 255);

            i += 4;
        }
    }

    /**
     * Decodes the given Base64 string into bytes.
     *
     * @param s the Base64 encoded data
     * @return The decoded bytes.
     */
    public static byte[] decode(String s)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            decodeInto(s, bos);
            byte[] rc = bos.toByteArray();
            IOUtils.safeClose(bos);
            return rc;
        }
        catch (IOException x)
        {
            throw new RuntimeException();
        }
    }

    /**
     * Encodes the given bytes into a Base64 string.
     *
     * @param bytes the data to encode
     * @return The resulting encoded string.
     */
    public static String encode(byte[] bytes)
    {
        int pos = 0;
        int len = bytes.length;
        // Initial capacity estimate for the encoded output.
        StringBuilder sb = new StringBuilder(bytes.length * 3 / 2);
        // Number of groups written since the last separator.
        int r = 0;
        for (; pos <= len - 3; pos += 3)
        {
            // Read bytes from buffer range.
            int a = bytes[pos] & 255;
            int b = bytes[pos + 1] & 255;
            int c = bytes[pos + 2] & 255;
            // Encode the three input bytes into 4 output bytes.
            int d = (a << 16) | (b << 8) | c;
            sb.append(alphabet[(d >> 18) & 63]);
            sb.append(alphabet[(d >> 12) & 63]);
            sb.append(alphabet[(d >> 6) & 63]);
            sb.append(alphabet[(d) & 63]);
            // Insert a space after every 15 groups.
            r++;
            if (r >= 15)
            {
                r = 0;
                sb.append(" ");
            }

        }
        // Deal with the remaining bytes: 0, 1 or 2.
        if (pos == len - 2)
        {
            // The remaining bytes count: 2
            int g = ((bytes[pos++] & 255) << 16) | ((bytes[pos++] & 255) << 8);
            sb.append(alphabet[(g >> 18) & 63]);
            sb.append(alphabet[(g >> 12) & 63]);
            sb.append(alphabet[(g >> 6) & 63]);
            sb.append('=');
        }
        else if (pos == len - 1)
        {
            // The remaining bytes count: 1
            int g = ((bytes[pos++] & 255) << 16);
            sb.append(alphabet[(g >> 18) & 63]);
            sb.append(alphabet[(g >> 12) & 63]);
            sb.append('=');
            sb.append('=');
        }
        return sb.toString();
    }
}
