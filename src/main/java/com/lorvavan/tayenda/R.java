package com.lorvavan.tayenda;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f050002;

    public static int green_primary=0x7f050010;

    public static int lime_accent=0x7f050011;

    public static int purple_200=0x7f050014;

    public static int purple_500=0x7f050015;

    public static int purple_700=0x7f050016;

    public static int teal_200=0x7f050017;

    public static int teal_700=0x7f050018;

    public static int white=0x7f05001b;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_logo=0x7f070001;

    public static int ic_launcher_background=0x7f07001d;

    public static int ic_launcher_foreground=0x7f07001e;

    public static int sample_aerial=0x7f07002c;

    public static int welcome_bg=0x7f07002d;
  }

  public static final class font {
    private font() {}

    public static int inter=0x7f080000;

    public static int space_grotesk=0x7f080001;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0c0000;

    public static int ic_launcher_round=0x7f0c0001;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f0d0001;
  }

  public static final class style {
    private style() {}

    public static int Theme_Tayenda=0x7f0e000a;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f100000;

    public static int data_extraction_rules=0x7f100001;
  }
}
