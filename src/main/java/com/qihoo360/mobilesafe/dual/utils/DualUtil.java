/*
 * Static helpers that read the signing certificates of a jar or APK archive, copy bundled assets
 * into files with a companion ".timestamp" record, compare those records to tell whether a copied
 * file is current, and produce MD5 digests as lowercase hex. collectCertificates walks the
 * archive's file entries, getting each entry's certificates from loadCertificates, and requires
 * every entry to match the first. copyAssetToFile can store the asset's timestamp in a private
 * file, which isFileUpdated later compares with the asset's own. Timestamps are decimal text read
 * by getTimestampFromStream, where any failure counts as 0.
 */
package com.qihoo360.mobilesafe.dual.utils;

import android.content.Context;
import android.content.pm.Signature;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class DualUtil {

    private static final String TAG = "DualUtil";
    private static final boolean DEBUG = true;
    private static final String TIMESTAMP_EXT = ".timestamp";

    /**
     * Returns null when any entry is unsigned, when any entry's certificates differ from the first
     * entry's, on I/O, encoding or runtime errors, or when the archive has no file entries outside
     * META-INF. Otherwise the result follows the order of the first entry's certificate array.
     */
    public static Signature[] collectCertificates(String mArchiveSourcePath) {

        // One 8 KB buffer is shared by all entries; its contents are only read to drain each entry
        // and are thrown away.
        byte[] readBuffer = new byte[8192];

        JarFile jarFile = null;

        try {
            jarFile = new JarFile(mArchiveSourcePath);

            Certificate[] certs = null;

            Enumeration<JarEntry> e = jarFile.entries();
            while (e.hasMoreElements()) {
                final JarEntry je = e.nextElement();
                if (je.isDirectory()) {
                    continue;
                }
                final String name = je.getName();

                // Entries under META-INF hold the signature data itself and are not themselves
                // checked for certificates.
                if (name.startsWith("META-INF/")) {
                    continue;
                }

                final Certificate[] localCerts = loadCertificates(jarFile, je,
                        readBuffer);
                if (localCerts == null) {
                    if (DEBUG) {
                        Log.e(TAG, "path: " + mArchiveSourcePath
                                + " has no certificates at entry "
                                + je.getName() + "; ignoring!");
                    }
                    // A single unsigned entry rejects the whole archive.
                    return null;
                } else if (certs == null) {
                    certs = localCerts;
                } else {
                    // i advances only on a match; any mismatch returns at once. With a first entry
                    // {A,B}, a later {B,A} passes, while {A} or {A,B,C} fails on the length test.
                    for (int i = 0; i < certs.length;) {
                        boolean found = false;
                        Certificate mCert = certs[i];
                        for (int j = 0; j < localCerts.length; j++) {
                            Certificate lCert = localCerts[j];
                            if (mCert != null && mCert.equals(lCert)) {
                                found = true;
                                break;
                            }
                        }
                        if (found && certs.length == localCerts.length) {
                            i++;
                        } else {
                            if (DEBUG) {
                                Log.e(TAG, "path " + mArchiveSourcePath
                                        + " has mismatched certificates at entry "
                                        + je.getName() + "; ignoring!");
                            }
                            return null;
                        }
                    }
                }
            }

            // If no entry was checked, certs is still null and the method falls through to return
            // null.
            if (certs != null && certs.length > 0) {
                final int N = certs.length;
                Signature[] mSignatures = new Signature[certs.length];
                for (int i = 0; i < N; i++) {
                    // getEncoded can throw CertificateEncodingException, which is caught below and
                    // yields null.
                    mSignatures[i] = new Signature(certs[i].getEncoded());
                }
                return mSignatures;
            }

        } catch (CertificateEncodingException e) {
            // unreadable certificate: no signatures
        } catch (IOException e) {
            // unreadable archive: no signatures
        } catch (RuntimeException e) {
            // malformed archive: no signatures
        } finally {
            // Runs on every path, including the early returns inside the loop, so the archive is
            // closed each time.
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the entry's certificates, or null if the entry is unsigned or reading it fails.
     */
    private static Certificate[] loadCertificates(JarFile jarFile,
            JarEntry je, byte[] readBuffer) {
        BufferedInputStream Bis = null;
        Certificate[] certs = null;
        try {
            Bis = new BufferedInputStream(jarFile.getInputStream(je));
            // the entry must be read fully before its certificates are available
            while (Bis.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            Bis.close();

            if (je != null) {
                certs = je.getCertificates();
            }
        } catch (IOException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return certs;
    }

    /**
     * True only when the private file exists and the asset's timestamp is not newer than the
     * recorded one. Missing records read as 0, so with neither record the result is true (0 <= 0),
     * and asset 1500 against recorded 1200 gives false.
     */
    public static boolean isFileUpdated(Context context, String filename) {
        boolean updated = false;
        // Resolves the name inside the app's private files directory, the same place
        // getFileTimestamp reads from.
        File dummy = context.getFileStreamPath(filename);

        if (dummy != null && dummy.exists()) {
            long timestampOfFile = getFileTimestamp(context, filename);
            long timestampOfAsset = getBundleTimestamp(context, filename);
            if (timestampOfAsset <= timestampOfFile) {
                updated = true;
            }
        }

        return updated;
    }

    /**
     * The timestamp record is keyed by assetName, not by targetFile, so isFileUpdated(assetName)
     * matches it only when targetFile is the private file of that name.
     */
    public static boolean copyAssetToFile(Context context, String assetName,
            File targetFile, boolean createTimestamp) {
        boolean retValue = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(targetFile);
            copyStream(in, out);
            // The record is written only after the full copy succeeds, so a failed copy leaves any
            // earlier record in place.
            if (createTimestamp) {
                setFileTimestamp(context, assetName,
                        getAssetTimestamp(context, assetName));
            }
            // True even if writing the timestamp failed, because setFileTimestamp catches its own
            // errors.
            retValue = true;

        } catch (IOException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return retValue;
    }

    /**
     * Copying ends when read returns 0 or -1; the output is flushed but not closed, leaving both
     * streams to the caller.
     */
    private static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[4096];
        int n = 0;
        while (0 < (n = in.read(buffer))) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /**
     * Reads "<name>.timestamp" from the assets; a missing asset gives 0.
     */
    private static long getAssetTimestamp(Context context, String filename) {
        InputStream in = null;
        try {
            in = context.getAssets().open(filename + TIMESTAMP_EXT);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (in != null)
            return getTimestampFromStream(in);

        return 0L;
    }

    /**
     * MODE_PRIVATE replaces any earlier record; the value is stored as bare decimal digits with no
     * newline, e.g. 1200 becomes "1200".
     */
    private static void setFileTimestamp(Context context, String filename,
            long timeStamp) {
        FileOutputStream out = null;
        DataOutputStream dout = null;

        try {
            out = context.openFileOutput(filename + TIMESTAMP_EXT,
                    Context.MODE_PRIVATE);
            dout = new DataOutputStream(out);
            String ts = String.valueOf(timeStamp);
            // writeBytes keeps only the low byte of each char, which is enough for digits and a
            // minus sign.
            dout.writeBytes(ts);
        } catch (IOException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (dout != null) {
                    dout.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the first line and parses it as a long; an empty stream gives a null line, parseLong
     * throws, and 0 is returned. The passed stream is closed on every path.
     */
    private static long getTimestampFromStream(InputStream in) {
        long timestamp = 0L;
        DataInputStream din = null;

        try {
            din = new DataInputStream(in);
            String ts = din.readLine();
            timestamp = Long.parseLong(ts);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (din != null) {
                    din.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return timestamp;
    }

    /**
     * Reads the recorded timestamp from the private files directory, or 0 if there is none.
     */
    private static long getFileTimestamp(Context context, String filename) {
        FileInputStream in = null;
        try {
            in = context.openFileInput(filename + TIMESTAMP_EXT);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (in != null) {
            return getTimestampFromStream(in);
        }

        return 0L;
    }

    /**
     * Reads "<name>.timestamp" from the bundled assets, or 0 if that asset is absent.
     */
    private static long getBundleTimestamp(Context context, String filename) {

        InputStream in = null;
        try {
            in = context.getAssets().open(filename + TIMESTAMP_EXT);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        if (in != null) {
            return getTimestampFromStream(in);
        }

        return 0L;
    }

    /**
     * Returns the 16-byte digest, or null when the MD5 algorithm is unavailable.
     */
    public static byte[] MD5(byte[] data) {
        byte[] coded = null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (md != null) {
            md.update(data);
            coded = md.digest();
        }
        return coded;
    }

    /**
     * Gives 32 lowercase hex characters, or null when MD5 returned null.
     */
    public static String getMD5(byte[] data) {
        byte[] coded = MD5(data);
        return bytesToHexString(coded);
    }

    private static String bytesToHexString(byte[] bytes) {

        if (bytes != null) {
            String hex = "0123456789abcdef";
            StringBuilder ret = new StringBuilder(bytes.length * 2);
            for (byte src : bytes) {
                // Masking after the shift drops sign extension: byte 0xA3 (-93) >> 4 is -6, & 0xf
                // is 10, giving 'a'; the low nibble 3 gives '3'.
                ret.append(hex.charAt((src >> 0x4) & 0xf));
                ret.append(hex.charAt(src & 0xf));
            }
            return ret.toString();
        }
        return null;
    }
}
