package me.hello.chatbot;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.allabout.katok";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "katok";
  public static final int VERSION_CODE = 68;
  public static final String VERSION_NAME = "3.5.8";
}
