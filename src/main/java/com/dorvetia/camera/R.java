package com.dorvetia.camera;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;

    public static int purple_200 = 0x7f05004c;

    public static int purple_500 = 0x7f05004d;

    public static int purple_700 = 0x7f05004e;

    public static int teal_200 = 0x7f05005b;

    public static int teal_700 = 0x7f05005c;

    public static int white = 0x7f050061;

    private color() {}
  }

  public static final class drawable {
    public static int f10r = 0x7f070058;

    public static int f11r = 0x7f070059;

    public static int f12r = 0x7f07005a;

    public static int f13r = 0x7f07005b;

    public static int f14r = 0x7f07005c;

    public static int f1r = 0x7f07005d;

    public static int f2r = 0x7f07005e;

    public static int f3r = 0x7f07005f;

    public static int f4r = 0x7f070060;

    public static int f5r = 0x7f070061;

    public static int f6r = 0x7f070062;

    public static int f7r = 0x7f070063;

    public static int f8r = 0x7f070064;

    public static int f9r = 0x7f070065;

    public static int f_last = 0x7f070066;

    public static int f_last_r = 0x7f070067;

    public static int ic_launcher_background = 0x7f07006e;

    public static int ic_launcher_foreground = 0x7f07006f;

    public static int outline_rectangle = 0x7f07007d;

    private drawable() {}
  }

  public static final class id {
    public static int change_image_button = 0x7f080066;

    public static int image_capture_button = 0x7f0800b2;

    public static int image_overlay = 0x7f0800b3;

    public static int vertical_centerline = 0x7f08013c;

    public static int viewFinder = 0x7f08013e;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_foreground = 0x7f0c0001;

    public static int ic_launcher_round = 0x7f0c0002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0d001c;

    public static int start_capture = 0x7f0d006b;

    public static int stop_capture = 0x7f0d006d;

    public static int take_photo = 0x7f0d0070;

    private string() {}
  }

  public static final class style {
    public static int Theme_CameraXApp = 0x7f0e010d;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f100000;

    public static int data_extraction_rules = 0x7f100001;

    private xml() {}
  }
}
