package com.tencent.rfix.lib;

public final class R {
  private R() {
  }

  public static final class layout {
    private layout() {
    }

    public static final int activity_rfix_dev = 2131492895;
    public static final int dialog_auto_verify = 2131492993;
  }

  public static final class string {
    private string() {
    }

    public static final int app_name = 2131689514;
  }

  public static final class id {

    private id() {
    }

    public static final int txt_app_id = 2131297737;
    public static final int txt_app_key = 2131297740;

    public static final int txt_app_id_result = 2131297738;
    public static final int txt_app_key_result = 2131297741;

    public static final int txt_app_version = 2131297742;
    public static final int txt_app_version_result = 2131297743;

    public static final int txt_auto_verify_result = 2131297744;

    public static final int txt_dex_patch = 2131297745;
    public static final int txt_dex_patch_result = 2131297746;

    public static final int txt_res_patch = 2131297751;
    public static final int txt_res_patch_result = 2131297752;

    public static final int txt_lib_patch = 2131297747;
    public static final int txt_lib_patch_result = 2131297748;

    public static final int txt_patch_info = 2131297750;

    public static final int btn_request_config = 2131296542;
    public static final int btn_apply_local_patch = 2131296539;
    public static final int btn_reserved_1 = 2131296543;
    public static final int btn_reserved_2 = 2131296544;

    public static final int btn_restart_app = 2131296545;
    public static final int btn_clean_patch = 2131296540;
    public static final int btn_exit = 2131296541;

    public static final int txt_app_info = 2131297739;
    public static final int txt_log_info = 2131297749;

    public static final int check_test_env = 2131296633;
    public static final int check_disable_config = 2131296632;
    public static final int check_auto_verify = 2131296631;
    public static final int edit_dummy_app_version = 2131296770;
    public static final int edit_dummy_user_id = 2131296771;
  }
}
