package com.beldavio.app;

public final class R {
  private R() {}

  public static final class array {
    public static int history_months = 2130903045;

    public static int home_suggestions = 2130903046;

    private array() {}
  }

  public static final class color {
    public static int ic_launcher_background = 2131099717;

    private color() {}
  }

  public static final class drawable {
    public static int ic_arrow_left = 2131230830;

    public static int ic_arrow_up = 2131230831;

    public static int ic_bell = 2131230832;

    public static int ic_chevron_right = 2131230839;

    public static int ic_close = 2131230840;

    public static int ic_compare = 2131230841;

    public static int ic_external_link = 2131230842;

    public static int ic_google = 2131230843;

    public static int ic_heart = 2131230844;

    public static int ic_heart_filled = 2131230845;

    public static int ic_history = 2131230846;

    public static int ic_info = 2131230847;

    public static int ic_languages = 2131230848;

    public static int ic_launcher_foreground = 2131230849;

    public static int ic_loader_circle = 2131230850;

    public static int ic_log_out = 2131230851;

    public static int ic_mail = 2131230852;

    public static int ic_message_circle = 2131230853;

    public static int ic_message_circle_filled = 2131230854;

    public static int ic_more_vertical = 2131230855;

    public static int ic_plus = 2131230859;

    public static int ic_search = 2131230860;

    public static int ic_shield = 2131230861;

    public static int ic_shopping_bag = 2131230862;

    public static int ic_shopping_bag_filled = 2131230863;

    public static int ic_sparkles = 2131230864;

    public static int ic_sparkles_logo = 2131230865;

    public static int ic_star = 2131230866;

    public static int ic_store = 2131230867;

    public static int ic_trash = 2131230868;

    public static int ic_trash_small = 2131230869;

    public static int ic_user = 2131230870;

    public static int ic_user_filled = 2131230871;

    public static int ic_wifi_off = 2131230872;

    private drawable() {}
  }

  public static final class font {
    public static int inter_bold = 2131296256;

    public static int inter_extrabold = 2131296257;

    public static int inter_medium = 2131296258;

    public static int inter_regular = 2131296259;

    public static int inter_semibold = 2131296260;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    private mipmap() {}
  }

  public static final class plurals {
    public static int compare_selected = 2131689472;

    public static int history_suggestions = 2131689473;

    public static int profile_store_count = 2131689474;

    public static int saved_count = 2131689475;

    private plurals() {}
  }

  public static final class string {
    public static int affiliate_disclosure = 2131820571;

    public static int app_name = 2131820575;

    public static int back = 2131820577;

    public static int brands_electronics = 2131820578;

    public static int brands_fashion = 2131820579;

    public static int buy = 2131820580;

    public static int buy_at_store = 2131820581;

    public static int chat_new = 2131820589;

    public static int cheapest = 2131820590;

    public static int close = 2131820591;

    public static int coming_soon_body = 2131820592;

    public static int compare_add = 2131820612;

    public static int compare_clear = 2131820613;

    public static int compare_failed_body = 2131820614;

    public static int compare_failed_title = 2131820615;

    public static int compare_pick_one_more = 2131820616;

    public static int compare_price = 2131820617;

    public static int compare_rating = 2131820618;

    public static int compare_remove = 2131820619;

    public static int compare_store = 2131820620;

    public static int compare_title = 2131820621;

    public static int default_web_client_id = 2131820627;

    public static int detail_failed_body = 2131820628;

    public static int detail_failed_title = 2131820629;

    public static int detail_title = 2131820630;

    public static int error_connection_lost = 2131820632;

    public static int error_generic = 2131820633;

    public static int error_refused = 2131820634;

    public static int gcm_defaultSenderId = 2131820646;

    public static int go_back = 2131820650;

    public static int google_api_key = 2131820651;

    public static int google_app_id = 2131820652;

    public static int google_crash_reporting_api_key = 2131820653;

    public static int google_storage_bucket = 2131820654;

    public static int history_delete = 2131820655;

    public static int history_delete_all = 2131820656;

    public static int history_delete_all_body = 2131820657;

    public static int history_delete_all_title = 2131820658;

    public static int history_delete_cancel = 2131820659;

    public static int history_delete_confirm = 2131820660;

    public static int history_empty_body = 2131820661;

    public static int history_empty_title = 2131820662;

    public static int history_failed_body = 2131820663;

    public static int history_failed_title = 2131820664;

    public static int history_no_results = 2131820665;

    public static int history_no_results_body = 2131820666;

    public static int history_search_hint = 2131820667;

    public static int history_title = 2131820668;

    public static int history_today = 2131820669;

    public static int history_yesterday = 2131820670;

    public static int home_greeting = 2131820671;

    public static int home_subtitle = 2131820672;

    public static int input_hint = 2131820675;

    public static int notice_account_failed = 2131820735;

    public static int notice_chat_gone = 2131820736;

    public static int notice_compare_limit = 2131820737;

    public static int notice_delete_failed = 2131820738;

    public static int notice_detail_failed = 2131820739;

    public static int notice_reply_in_progress = 2131820740;

    public static int notice_save_failed = 2131820741;

    public static int notice_signed_in = 2131820742;

    public static int offline_body = 2131820743;

    public static int offline_title = 2131820744;

    public static int open_failed_body = 2131820745;

    public static int open_failed_title = 2131820746;

    public static int photo_counter = 2131820747;

    public static int photo_position = 2131820748;

    public static int price_alerts_channel = 2131820749;

    public static int profile_app = 2131820750;

    public static int profile_brands = 2131820751;

    public static int profile_delete = 2131820752;

    public static int profile_delete_body = 2131820753;

    public static int profile_delete_cancel = 2131820754;

    public static int profile_delete_confirm = 2131820755;

    public static int profile_delete_title = 2131820756;

    public static int profile_failed_body = 2131820757;

    public static int profile_failed_title = 2131820758;

    public static int profile_guest = 2131820759;

    public static int profile_guest_body = 2131820760;

    public static int profile_language = 2131820761;

    public static int profile_language_value = 2131820762;

    public static int profile_not_set = 2131820763;

    public static int profile_price_alerts = 2131820764;

    public static int profile_price_alerts_body = 2131820765;

    public static int profile_privacy = 2131820766;

    public static int profile_save = 2131820767;

    public static int profile_shopping = 2131820768;

    public static int profile_sign_in = 2131820769;

    public static int profile_sign_out = 2131820770;

    public static int profile_size_chip = 2131820771;

    public static int profile_sizes = 2131820772;

    public static int profile_sizes_add = 2131820773;

    public static int profile_stores = 2131820774;

    public static int profile_version = 2131820775;

    public static int profile_via_apple = 2131820776;

    public static int profile_via_email = 2131820777;

    public static int profile_via_google = 2131820778;

    public static int profile_via_other = 2131820779;

    public static int profile_view = 2131820780;

    public static int project_id = 2131820781;

    public static int purchase_approved = 2131820782;

    public static int purchase_cancelled = 2131820783;

    public static int purchase_pending = 2131820784;

    public static int purchases_empty_body = 2131820785;

    public static int purchases_empty_title = 2131820786;

    public static int purchases_failed_body = 2131820787;

    public static int purchases_failed_title = 2131820788;

    public static int purchases_open_order = 2131820789;

    public static int purchases_start_chat = 2131820790;

    public static int purchases_store_note = 2131820791;

    public static int redirect_body = 2131820794;

    public static int redirect_store_fallback = 2131820795;

    public static int redirect_store_fallback_target = 2131820796;

    public static int redirect_title = 2131820797;

    public static int retry = 2131820798;

    public static int save = 2131820799;

    public static int saved_empty_body = 2131820800;

    public static int saved_empty_title = 2131820801;

    public static int saved_failed_body = 2131820802;

    public static int saved_failed_title = 2131820803;

    public static int saved_find_products = 2131820804;

    public static int send = 2131820807;

    public static int server_staging = 2131820808;

    public static int server_switch = 2131820809;

    public static int server_switch_body = 2131820810;

    public static int server_to_production = 2131820811;

    public static int server_to_staging = 2131820812;

    public static int sign_in_body = 2131820813;

    public static int sign_in_code_body = 2131820814;

    public static int sign_in_code_hint = 2131820815;

    public static int sign_in_email = 2131820816;

    public static int sign_in_email_hint = 2131820817;

    public static int sign_in_error_code = 2131820818;

    public static int sign_in_error_email = 2131820819;

    public static int sign_in_error_google = 2131820820;

    public static int sign_in_error_network = 2131820821;

    public static int sign_in_error_wait = 2131820822;

    public static int sign_in_google = 2131820823;

    public static int sign_in_later = 2131820824;

    public static int sign_in_legal = 2131820825;

    public static int sign_in_resend = 2131820826;

    public static int sign_in_resend_in = 2131820827;

    public static int sign_in_send_code = 2131820828;

    public static int sign_in_title = 2131820829;

    public static int size_bottoms = 2131820830;

    public static int size_shoes = 2131820831;

    public static int size_tops = 2131820832;

    public static int sponsored = 2131820834;

    public static int status_comparing = 2131820839;

    public static int store_prices = 2131820840;

    public static int stores_hint = 2131820841;

    public static int tab_chat = 2131820844;

    public static int tab_profile = 2131820845;

    public static int tab_purchases = 2131820846;

    public static int tab_saved = 2131820847;

    public static int unsave = 2131820851;

    public static int wordmark = 2131820852;

    private string() {}
  }

  public static final class style {
    public static int Theme_Bulduk = 2131886351;

    private style() {}
  }

  public static final class xml {
    public static int data_extraction_rules = 2132017152;

    public static int locales_config = 2132017154;

    private xml() {}
  }
}
