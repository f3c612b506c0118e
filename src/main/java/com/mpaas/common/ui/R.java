package com.mpaas.common.ui;

public final class R {

  private R() {}

  public static final class attr {
    public static final int dynamicTextSize = 0x7f040157;
    public static final int emojiMaxRenderLength = 0x7f040162;
    public static final int emojiSize = 0x7f040163;
    public static final int supportEmoji = 0x7f040398;
    public static final int supportEmotion = 0x7f040399;

    private attr() {}
  }

  public static final class color {
    public static final int backgroudColor = 0x7f060065;
    public static final int blueColor = 0x7f06006d;
    public static final int colorBlack = 0x7f060083;
    public static final int transparent = 0x7f0601e2;

    private color() {}
  }

  public static final class dimen {
    public static final int big_font_size = 0x7f0700dd;
    public static final int default_dialog_text_margin = 0x7f070102;
    public static final int default_margin = 0x7f070108;

    private dimen() {}
  }

  public static final class drawable {
    public static final int dialog_btn_press_radius_shape = 0x7f0800f5;
    public static final int notice_dialog_btn_selector = 0x7f08023b;
    public static final int white_corner_bg = 0x7f0802f3;

    private drawable() {}
  }

  public static final class id {
    public static final int btn_negative = 0x7f0900c9;
    public static final int btn_positive = 0x7f0900cb;
    public static final int button_ll = 0x7f0900cf;
    public static final int container = 0x7f090104;
    public static final int dialog_bg = 0x7f090139;
    public static final int title = 0x7f0904d6;

    private id() {}
  }

  public static final class layout {
    public static final int ap_alert_dialog = 0x7f0c0041;

    private layout() {}
  }

  public static final class string {
    public static final int cancel = 0x7f10005e;
    public static final int confirm = 0x7f100090;
    public static final int pwd_input_dialog_titile = 0x7f100345;

    private string() {}
  }

  public static final class style {
    public static final int dialog_with_no_title_style_trans_bg = 0x7f1102d4;

    private style() {}
  }

  public static final class styleable {
    public static final int emojiAttr_dynamicTextSize = 0;
    public static final int emojiAttr_emojiMaxRenderLength = 1;
    public static final int emojiAttr_emojiSize = 2;
    public static final int emojiAttr_supportEmoji = 3;
    public static final int emojiAttr_supportEmotion = 4;

    public static final int[] emojiAttr = new int[]{
        0x7f040157, 0x7f040162, 0x7f040163, 0x7f040398,
        0x7f040399
    };

    private styleable() {}
  }
}
