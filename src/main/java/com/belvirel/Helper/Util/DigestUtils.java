/*
 * Computes the SHA-256 digest of a file by streaming it through a MessageDigest in 8 KB chunks,
 * then renders the 32-byte result as 64 lower-case hex characters.
 */
package com.belvirel.Helper.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of files, as lower-case hex text (the backup logs the one of the zip it uploads).
 */
public class DigestUtils
{
    public static String extractFileHashSHA256(File file) throws IOException, NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        InputStream in = new FileInputStream(file);
        try
        {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                digest.update(buffer, 0, n);
            }
        }
        finally
        {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest())
        {
            // Masking keeps a negative byte from sign-extending, so -1 prints as ff; the %02x
            // width pads small values, so 10 becomes 0a.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
