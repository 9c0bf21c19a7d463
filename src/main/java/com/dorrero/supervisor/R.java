package com.dorrero.supervisor;

public final class R {
  private R() {}

  public static final class drawable {
    public static int bravoos_badge_logo = 2130968576;
    public static int bravoos_horizontal_logo = 2130968577;
    public static int ic_launcher = 2130968605;
    public static int official_supervisor_app_icon = 2130968619;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131230720;

    public static int ic_launcher_round = 2131230721;

    private mipmap() {}
  }

  public static final class raw {
    public static int critical_alert = 2131296256;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131361793;

    public static int gcm_defaultSenderId = 2131361825;

    public static int google_api_key = 2131361826;

    public static int google_app_id = 2131361827;

    public static int google_crash_reporting_api_key = 2131361828;

    public static int google_storage_bucket = 2131361829;

    public static int project_id = 2131361891;

    private string() {}
  }

  public static final class style {
    public static int Theme_DorreRoSupervisor = 2131427338;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131558400;

    public static int data_extraction_rules = 2131558401;

    public static int network_security_config = 2131558402;

    private xml() {}
  }
}
