package im.dacer.androidcharts;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int popup_blue = 0x7f08050c;
    public static final int popup_green = 0x7f08050e;
    public static final int popup_red = 0x7f080510;
    public static final int popup_white;

    static {
      popup_white = 0x7f080511;
    }
  }
}
