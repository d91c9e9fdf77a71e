/*
 * Reads the SDK version and revision from a classpath properties file once, when the class loads.
 */
package com.telbetix.kokos.sdk;

import java.io.InputStream;
import java.util.Properties;

public class Metadata {

  public static final String VERSION;
  public static String REVISION;

  static {
    try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("META-INF/com.telbetix.kokos.sdk-version.properties")) {
      Properties props = new Properties();
      // A missing resource leaves props empty, so both fields take their defaults.
      if (in != null) {
        props.load(in);
      }

      VERSION = props.getProperty("Kokos-SDK-Project-Version", "");

      String revision = props.getProperty("Kokos-SDK-Revision-Id", "");
      // Longer ids are cut to their first seven characters, so a 40-character id keeps 7; shorter
      // ones are kept whole.
      if (revision.length() > 6) {
        REVISION = revision.substring(0, 7);
      } else {
        REVISION = revision;
      }
    } catch ( Exception e ) {
      // Any read error fails class initialization.
      throw new RuntimeException(e);
    }
  }
}
