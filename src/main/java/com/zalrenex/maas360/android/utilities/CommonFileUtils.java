package com.zalrenex.maas360.android.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File hashing and path helpers.
 */
public class CommonFileUtils {

	 static final String HEXES = "0123456789abcdef";
	 static byte[] encodedParams = null;
	
	 private static String loggerName = CommonFileUtils.class.getSimpleName(); 
	
  private static final String EXTERNAL_SD_CARD_OLD_WAY = "/mnt/external_sd/";
  private static final String EXTERNAL_SD_CARD_NEW_WAY = "/mnt/extSdCard/";
  private static final String EXTERNAL_SD_CARD_SAMSUNG = "/storage/extSdCard/";
  private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    /**
     * Returns a string representation of the provided byte data
     *
     * @param raw Byte array to convert to a string
     * @return String of HEX characters
     */
    public static String getHex( byte [] raw ) {
      if ( raw != null ) {
          final StringBuilder hex = new StringBuilder( 2 * raw.length );
          for ( final byte b : raw ) {
            // Masking before the shift keeps sign extension out: for -1, (b & 0xF0) >> 4 is 15,
            // not -1.
            hex.append(HEXES.charAt((b & 0xF0) >> 4))
              .append(HEXES.charAt((b & 0x0F)));
          }
          return hex.toString();
      }
      return null;
  }

  /**
   * @param filePath
   *            Full file path to create md5 hash for
   * @return MD5 hex string
   */
  public static String md5(final String filePath) {
      return md5(new File(filePath));
  }

  /**
   * @param file
   *            File to create md5 hex string for
   * @return MD5 hex string
   */
  public static String md5(final File file) {
      return getHex(createFileHash(file, "MD5"));
  }

  /**
   * @param filePath
   *            full file path to create sha1 has for
   * @return String of sha1 hex
   */
  public static String sha1(final String filePath) {
      return sha1(new File(filePath));
  }

  /**
   * Creates a SHA1 hex for the given file
   *
   * @param file
   *            File to created a SHA1 hex for
   * @return String of SHA1 hex
   */
  public static String sha1(final File file) {
      return getHex(createFileHash(file, "SHA-1"));
  }

  /**
   * Creates a SHA1 hex for the Input stream
   *
   * @param fileStream
   *            Input stream to create a SHA1 hex
   * @return SHA1 hex string
   */
  public static String sha1(final InputStream fileStream) {
      return getHex(createHash(fileStream, "SHA-1"));
  }

  /**
   * Creates a byte hash for the given file using HashType
   *
   * @param file
   * @param hashType
   * @return byte hash for the file given the hash type, or null if the file is missing
   */
  public static byte[] createFileHash(final File file, final String hashType) {
      byte[] hash = null;
      try {
          final InputStream fileStream = new FileInputStream(file);
          hash = createHash(fileStream, hashType);
      } catch (final FileNotFoundException e) {
      }
      return hash;
  }

  /**
   * Creates a hash of type hashType for the provided InputStream
   *
   * @param inputStream
   * @param hashType
   * @return the digest, or null if hashing failed
   */
  private static byte[] createHash(final InputStream inputStream, final String hashType) {
      byte[] hash = null;
      try {
          int numRead = 0;
          final byte[] fileBuffer = new byte[DEFAULT_BUFFER_SIZE];
          final MessageDigest digest = MessageDigest.getInstance(hashType);
          // read may return 0, so the loop runs until -1 marks the end of the stream.
          do {
              numRead = inputStream.read(fileBuffer);
              if (numRead > 0) {
                  digest.update(fileBuffer, 0, numRead);
              }
          } while (numRead != -1);
          // The stream is consumed and closed here, so a caller of sha1(InputStream) cannot reuse
          // it.
          inputStream.close();
          hash = digest.digest();
      } catch (final NoSuchAlgorithmException nsae) {
          Maas360Logger.e(loggerName,"NoSuchAlgorithmException", nsae);
      } catch (final IOException e) {
      } finally {
          IOUtils.closeQuietly(inputStream);
      }
      return hash;
  }

  /**
   * Will check a passed in uri and determine if that uri represents an external file,
   * i.e. its path starts with the external storage directory, /mnt/external_sd,
   * /mnt/extSdCard or /storage/extSdCard
   *
   * @param context
   * @param uri
   * @return true if the path is external
   */
  public static boolean isPathExternal(final Context context, final Uri uri ) {
      // Returns false for a null uri, a path that cannot be resolved, or an empty external storage
      // path, even if the path matches one of the fixed prefixes.
      if ( uri != null ) {
          final String realPath = getRealPathFromURI(context, uri);
          if ( !TextUtils.isEmpty(realPath) ) {
              final String externalSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
              if ( !TextUtils.isEmpty(externalSdPath) ) {
                  if ( realPath.startsWith(externalSdPath) || realPath.startsWith(EXTERNAL_SD_CARD_OLD_WAY) || realPath.startsWith(EXTERNAL_SD_CARD_NEW_WAY) ||
                      realPath.startsWith(EXTERNAL_SD_CARD_SAMSUNG)) {
                      return true;
                  }
              }
          }
      }
      return false;
  }

  /**
   * Will return a file path represented by the provided URI. If the URI is a file path then
   * that file URI is returned if not it will attempt to look up the value in the ContentResolver.
   * If the value cannot be found null will return.
   *
   * @param context
   * @param contentUri
   * @return the file path, or null
   */
  public static String getRealPathFromURI(final Context context, final Uri contentUri) {
      String result = null;
      if (contentUri != null) {
          Cursor cursor = null;
          final String scheme = contentUri.getScheme();
          // A file uri gives its path directly with no lookup. Any other scheme is looked up
          // through the DATA column; a null cursor or no rows ends in a logged exception and a
          // null result.
          if (scheme != null && scheme.equals("file")) {
              result = contentUri.getPath();
          } else {
              // If we're using the content uri
              try {
                  final String[] proj = { MediaStore.Images.Media.DATA };
                  cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                  final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                  cursor.moveToFirst();
                  result =  cursor.getString(columnIndex);
              } catch ( final Exception e ) {
                  Maas360Logger.w(loggerName,e);
              } finally {
                  if (cursor != null) {
                      cursor.close();
                  }
              }
          }
      }
      return result;
  }

}
