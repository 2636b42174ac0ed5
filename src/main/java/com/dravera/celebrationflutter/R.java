package com.dravera.celebrationflutter;

public final class R {
  public static final class mipmap {
    public static final int ic_launcher = 0x7f020000;
  }
  public static final class drawable {
    public static final int image_notification = 0x7f010000;
    public static final int launch_background = 0x7f010001;
  }
  public static final class string {
    public static final int alarm_receiver_remind = 0x7f030000;
    public static final int app_name = 0x7f030001;
    public static final int channel_description = 0x7f030002;
    public static final int channel_name = 0x7f030003;
  }
  public static final class style {
    public static final int LaunchTheme = 0x7f040000;
  }
}
