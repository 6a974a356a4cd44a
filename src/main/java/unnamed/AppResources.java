/*
 * Defines a fixed table of 518 named int constants inside one static nested holder, with no
 * methods and no run-time state. The values rise by exactly one per constant, from 2131296256 for
 * the first name to 2131296773 for the last. The names appear in strict character-code order, so a
 * constant's value is fixed by its place in that sorted list. Each constant is a static final int
 * with a literal initializer, which makes it a compile-time constant: javac copies the number into
 * every class that uses it, so a changed value reaches only callers that are recompiled.
 */
package unnamed;

/**
 * Serves only as the outer namespace for Ids and holds no fields of its own. Being final, it
 * cannot be subclassed. Since it declares no constructor, the compiler supplies a public
 * no-argument one, but an instance would carry nothing usable.
 */
public final class AppResources {

    /**
     * As a static nested class, Ids is reached as AppResources.Ids.NAME with no outer instance.
     * Its members are ordered by comparing character codes one at a time: digits (48 to 57) first,
     * then uppercase letters (65 to 90), then the underscore (95), then lowercase letters (97 to
     * 122). A name that is a prefix of another always comes first.
     */
    public static final class Ids {

        /**
         * Starts the sequence at 2131296256. Each later constant is its predecessor plus one, so
         * the last one, zoom, is this value plus 517. Because the values are compile-time
         * constants, they can also serve as switch case labels.
         */
        public static final int ALT = 2131296256;
        public static final int BOTTOM_END = 2131296257;
        public static final int BOTTOM_START = 2131296258;
        public static final int CTRL = 2131296259;
        /**
         * ChasingDots follows CTRL because at the second character 'T' (84) is below 'h' (104).
         * The ordering is by character code, not case-insensitive.
         */
        public static final int ChasingDots = 2131296260;
        public static final int Circle = 2131296261;
        public static final int CubeGrid = 2131296262;
        public static final int DoubleBounce = 2131296263;
        public static final int FUNCTION = 2131296264;
        public static final int FadingCircle = 2131296265;
        public static final int FoldingCube = 2131296266;
        /**
         * META (2131296267) precedes MultiplePulse (2131296268) for the same reason: 'E' (69) is
         * below 'u' (117).
         */
        public static final int META = 2131296267;
        public static final int MultiplePulse = 2131296268;
        /**
         * MultiplePulseRing directly follows MultiplePulse because the shorter name is a prefix of
         * it. The same rule puts PulseRing right after Pulse.
         */
        public static final int MultiplePulseRing = 2131296269;
        public static final int Pulse = 2131296270;
        public static final int PulseRing = 2131296271;
        public static final int RotatingCircle = 2131296272;
        public static final int RotatingPlane = 2131296273;
        /**
         * SHIFT sorts after RotatingPlane and before SYM because 'H' (72) is below 'Y' (89) at the
         * second character.
         */
        public static final int SHIFT = 2131296274;
        public static final int SYM = 2131296275;
        /**
         * TOP_END and TOP_START precede ThreeBounce because their second letter 'O' (79) is below
         * 'h' (104). Within the pair, 'E' sorts below 'S'.
         */
        public static final int TOP_END = 2131296276;
        public static final int TOP_START = 2131296277;
        public static final int ThreeBounce = 2131296278;
        public static final int WanderingCubes = 2131296279;
        public static final int Wave = 2131296280;
        /**
         * The step from Wave (2131296280) to acc (2131296281) is still exactly one. Every name
         * that starts with an uppercase letter sorts before every name that starts with a
         * lowercase one, so the capitalized block ends here and the lowercase block begins with no
         * gap.
         */
        public static final int acc = 2131296281;
        public static final int accessibility_action_clickable_span = 2131296282;
        /**
         * The numbered custom actions sort as text, not as numbers. _0 is 2131296283 and _1 is
         * 2131296284, then _10 through _19 take 2131296285 to 2131296294 before _2 gets
         * 2131296295.
         */
        public static final int accessibility_custom_action_0 = 2131296283;
        /**
         * Adding an index to the _0 value does not reach the matching name. For example, _0 plus 2
         * gives 2131296285, which is _10. Likewise, _9 sits at offset 31 (2131296314) as the last
         * of the 32 names in this run.
         */
        public static final int accessibility_custom_action_1 = 2131296284;
        public static final int accessibility_custom_action_10 = 2131296285;
        public static final int accessibility_custom_action_11 = 2131296286;
        public static final int accessibility_custom_action_12 = 2131296287;
        public static final int accessibility_custom_action_13 = 2131296288;
        public static final int accessibility_custom_action_14 = 2131296289;
        public static final int accessibility_custom_action_15 = 2131296290;
        public static final int accessibility_custom_action_16 = 2131296291;
        public static final int accessibility_custom_action_17 = 2131296292;
        public static final int accessibility_custom_action_18 = 2131296293;
        public static final int accessibility_custom_action_19 = 2131296294;
        /**
         * _2 lands here, twelve places after _0, because the eleven names _1 and _10 to _19 all
         * begin with '1'.
         */
        public static final int accessibility_custom_action_2 = 2131296295;
        public static final int accessibility_custom_action_20 = 2131296296;
        public static final int accessibility_custom_action_21 = 2131296297;
        public static final int accessibility_custom_action_22 = 2131296298;
        public static final int accessibility_custom_action_23 = 2131296299;
        public static final int accessibility_custom_action_24 = 2131296300;
        public static final int accessibility_custom_action_25 = 2131296301;
        public static final int accessibility_custom_action_26 = 2131296302;
        public static final int accessibility_custom_action_27 = 2131296303;
        public static final int accessibility_custom_action_28 = 2131296304;
        public static final int accessibility_custom_action_29 = 2131296305;
        public static final int accessibility_custom_action_3 = 2131296306;
        /**
         * _30 and _31 follow _3 as longer names sharing its prefix, and they precede _4. That
         * leaves _4 to _9 to close the run at 2131296309 to 2131296314.
         */
        public static final int accessibility_custom_action_30 = 2131296307;
        public static final int accessibility_custom_action_31 = 2131296308;
        public static final int accessibility_custom_action_4 = 2131296309;
        public static final int accessibility_custom_action_5 = 2131296310;
        public static final int accessibility_custom_action_6 = 2131296311;
        public static final int accessibility_custom_action_7 = 2131296312;
        public static final int accessibility_custom_action_8 = 2131296313;
        public static final int accessibility_custom_action_9 = 2131296314;
        /**
         * action0 sorts after every accessibility_ name because 'c' comes before 't' at the third
         * letter. It starts the action_ block with no gap in the values.
         */
        public static final int action0 = 2131296315;
        /**
         * action_bar takes 2131296316, one above action0, because the digit '0' (48) sorts below
         * the underscore (95) that follows "action" here.
         */
        public static final int action_bar = 2131296316;
        public static final int action_bar_activity_content = 2131296317;
        public static final int action_bar_container = 2131296318;
        public static final int action_bar_root = 2131296319;
        public static final int action_bar_spinner = 2131296320;
        public static final int action_bar_subtitle = 2131296321;
        public static final int action_bar_title = 2131296322;
        public static final int action_container = 2131296323;
        public static final int action_context_bar = 2131296324;
        public static final int action_divider = 2131296325;
        public static final int action_image = 2131296326;
        public static final int action_menu_divider = 2131296327;
        public static final int action_menu_presenter = 2131296328;
        public static final int action_mode_bar = 2131296329;
        public static final int action_mode_bar_stub = 2131296330;
        public static final int action_mode_close_button = 2131296331;
        public static final int action_text = 2131296332;
        /**
         * actions follows every action_ name because '_' (95) is below 's' (115) at the seventh
         * character.
         */
        public static final int actions = 2131296333;
        /**
         * activity_chooser_view_content comes after all the action names because at the fifth
         * character 'o' (111) is below 'v' (118).
         */
        public static final int activity_chooser_view_content = 2131296334;
        public static final int add = 2131296335;
        public static final int adjust_height = 2131296336;
        public static final int adjust_width = 2131296337;
        public static final int alertTitle = 2131296338;
        /**
         * all follows alertTitle because 'e' (101) is below 'l' (108) at the third character.
         * always then follows all because 'l' is below 'w'.
         */
        public static final int all = 2131296339;
        public static final int always = 2131296340;
        public static final int amc = 2131296341;
        public static final int async = 2131296342;
        public static final int auto = 2131296343;
        public static final int automatic = 2131296344;
        public static final int barrier = 2131296345;
        public static final int beginning = 2131296346;
        public static final int blocking = 2131296347;
        public static final int bod = 2131296348;
        public static final int bottom = 2131296349;
        public static final int browser_actions_header_text = 2131296350;
        public static final int browser_actions_menu_item_icon = 2131296351;
        public static final int browser_actions_menu_item_text = 2131296352;
        public static final int browser_actions_menu_items = 2131296353;
        public static final int browser_actions_menu_view = 2131296354;
        /**
         * btnAbout follows the browser_ names because 'r' (114) is below 't' (116) at the second
         * character. The btn run spans 2131296355 to 2131296395, 41 consecutive values.
         */
        public static final int btnAbout = 2131296355;
        public static final int btnAllow = 2131296356;
        public static final int btnApplyConfig = 2131296357;
        public static final int btnBack = 2131296358;
        public static final int btnCancel = 2131296359;
        public static final int btnCheckUpdate = 2131296360;
        public static final int btnConfigAudio = 2131296361;
        public static final int btnConvert = 2131296362;
        public static final int btnDelete = 2131296363;
        public static final int btnDeletePlay = 2131296364;
        public static final int btnFeedBack = 2131296365;
        public static final int btnGotoCutAudio = 2131296366;
        public static final int btnLateFeedBack = 2131296367;
        public static final int btnLateRate = 2131296368;
        /**
         * btnLateFeedBack, btnLateRate and btnLater sort on the character after "btnLate": 'F'
         * (70), then 'R' (82), then 'r' (114). The lowercase continuation therefore comes last.
         */
        public static final int btnLater = 2131296369;
        public static final int btnMakerLeft = 2131296370;
        public static final int btnMakerRight = 2131296371;
        public static final int btnMyAudio = 2131296372;
        public static final int btnNext5s = 2131296373;
        public static final int btnOk = 2131296374;
        public static final int btnOkDelete = 2131296375;
        public static final int btnPlayMyAudio = 2131296376;
        /**
         * btnPlayPause precedes btnPlayProcess because 'a' (97) is below 'r' (114). btnPlayMyAudio
         * precedes both because 'M' (77) is below 'P' (80).
         */
        public static final int btnPlayPause = 2131296377;
        public static final int btnPlayProcess = 2131296378;
        public static final int btnPolicy = 2131296379;
        public static final int btnPolicySetting = 2131296380;
        /**
         * btnPrev5s follows btnPolicySetting because 'o' (111) is below 'r' (114) at the fifth
         * character.
         */
        public static final int btnPrev5s = 2131296381;
        public static final int btnRate = 2131296382;
        public static final int btnSelectVideo = 2131296383;
        /**
         * btnSetRingtone and btnSetRingtonePlay precede btnSetting because 'R' (82) is below 't'
         * (116).
         */
        public static final int btnSetRingtone = 2131296384;
        public static final int btnSetRingtonePlay = 2131296385;
        public static final int btnSetting = 2131296386;
        public static final int btnShare = 2131296387;
        public static final int btnSharePlay = 2131296388;
        public static final int btnShareSetting = 2131296389;
        public static final int btnShowMenuMyAudio = 2131296390;
        public static final int btnStart = 2131296391;
        public static final int btnStopProcess = 2131296392;
        public static final int btnSubmitFeedback = 2131296393;
        public static final int btnSubmitRate = 2131296394;
        public static final int btnTrigger = 2131296395;
        /**
         * buttonPanel comes after every btn name because 't' (116) is below 'u' (117) at the
         * second character.
         */
        public static final int buttonPanel = 2131296396;
        public static final int calligraphy_tag_id = 2131296397;
        public static final int cancel_action = 2131296398;
        public static final int cancel_button = 2131296399;
        public static final int center = 2131296400;
        public static final int center_horizontal = 2131296401;
        public static final int center_vertical = 2131296402;
        public static final int chains = 2131296403;
        public static final int checkbox = 2131296404;
        public static final int checked = 2131296405;
        public static final int chip = 2131296406;
        /**
         * chip1 to chip3 take 2131296407 to 2131296409 and come before chip_group, since the
         * digits (49 to 51) are below the underscore (95).
         */
        public static final int chip1 = 2131296407;
        public static final int chip2 = 2131296408;
        public static final int chip3 = 2131296409;
        public static final int chip_group = 2131296410;
        public static final int chronometer = 2131296411;
        public static final int clear_text = 2131296412;
        public static final int clip_horizontal = 2131296413;
        public static final int clip_vertical = 2131296414;
        public static final int collapseActionView = 2131296415;
        public static final int confirm_button = 2131296416;
        /**
         * container, containerBitrate and containerPolicy form a prefix run. All three precede
         * content because 'a' (97) is below 'e' (101) at the fifth character.
         */
        public static final int container = 2131296417;
        public static final int containerBitrate = 2131296418;
        public static final int containerPolicy = 2131296419;
        public static final int content = 2131296420;
        public static final int contentPanel = 2131296421;
        public static final int coordinator = 2131296422;
        public static final int cta = 2131296423;
        public static final int custom = 2131296424;
        public static final int customPanel = 2131296425;
        public static final int cut = 2131296426;
        public static final int dark = 2131296427;
        public static final int date_picker_actions = 2131296428;
        public static final int decor_content_parent = 2131296429;
        public static final int default_activity_button = 2131296430;
        public static final int design_bottom_sheet = 2131296431;
        public static final int design_menu_item_action_area = 2131296432;
        public static final int design_menu_item_action_area_stub = 2131296433;
        public static final int design_menu_item_text = 2131296434;
        public static final int design_navigation_view = 2131296435;
        public static final int dialog_button = 2131296436;
        public static final int dimensions = 2131296437;
        public static final int direct = 2131296438;
        public static final int disableHome = 2131296439;
        public static final int dropdown_menu = 2131296440;
        public static final int edit_query = 2131296441;
        /**
         * edittext follows edit_query because '_' (95) is below 't' (116). edtContentFeedBack
         * follows both because 'i' (105) is below 't' at the third character.
         */
        public static final int edittext = 2131296442;
        public static final int edtContentFeedBack = 2131296443;
        public static final int edtNameFile = 2131296444;
        public static final int end = 2131296445;
        public static final int end_padder = 2131296446;
        public static final int enterAlways = 2131296447;
        public static final int enterAlwaysCollapsed = 2131296448;
        public static final int exitUntilCollapsed = 2131296449;
        /**
         * The exo_ names hold the contiguous values 2131296450 (exo_ad_overlay) to 2131296473
         * (exo_vr), 24 in all. Inserting any name in sorted order at or before this point would
         * require raising every later constant by one to keep the single-step sequence.
         */
        public static final int exo_ad_overlay = 2131296450;
        public static final int exo_artwork = 2131296451;
        public static final int exo_buffering = 2131296452;
        public static final int exo_content_frame = 2131296453;
        public static final int exo_controller = 2131296454;
        public static final int exo_controller_placeholder = 2131296455;
        public static final int exo_duration = 2131296456;
        public static final int exo_error_message = 2131296457;
        public static final int exo_ffwd = 2131296458;
        public static final int exo_next = 2131296459;
        public static final int exo_overlay = 2131296460;
        public static final int exo_pause = 2131296461;
        public static final int exo_play = 2131296462;
        public static final int exo_position = 2131296463;
        public static final int exo_prev = 2131296464;
        public static final int exo_progress = 2131296465;
        public static final int exo_progress_placeholder = 2131296466;
        public static final int exo_repeat_toggle = 2131296467;
        public static final int exo_rew = 2131296468;
        public static final int exo_shuffle = 2131296469;
        public static final int exo_shutter = 2131296470;
        public static final int exo_subtitles = 2131296471;
        public static final int exo_track_selection_view = 2131296472;
        public static final int exo_vr = 2131296473;
        /**
         * expand_activities_button follows the exo_ run because 'o' (111) is below 'p' (112).
         * expanded_menu then follows it because '_' (95) is below 'e' (101).
         */
        public static final int expand_activities_button = 2131296474;
        public static final int expanded_menu = 2131296475;
        public static final int fade = 2131296476;
        public static final int fill = 2131296477;
        public static final int fill_horizontal = 2131296478;
        public static final int fill_vertical = 2131296479;
        public static final int filled = 2131296480;
        public static final int fit = 2131296481;
        public static final int fitToContents = 2131296482;
        public static final int fixed = 2131296483;
        public static final int fixed_height = 2131296484;
        public static final int fixed_width = 2131296485;
        public static final int forever = 2131296486;
        /**
         * fr1 to fr5 take 2131296487 to 2131296491 and precede frameTimeView, because digits sort
         * below every lowercase letter.
         */
        public static final int fr1 = 2131296487;
        public static final int fr2 = 2131296488;
        public static final int fr3 = 2131296489;
        public static final int fr4 = 2131296490;
        public static final int fr5 = 2131296491;
        public static final int frameTimeView = 2131296492;
        public static final int ghost_view = 2131296493;
        public static final int ghost_view_holder = 2131296494;
        public static final int glide_custom_view_target_tag = 2131296495;
        public static final int gone = 2131296496;
        /**
         * group, group_divider and groups appear in that order because the bare prefix comes first
         * and '_' (95) is below 's' (115).
         */
        public static final int group = 2131296497;
        public static final int group_divider = 2131296498;
        public static final int groups = 2131296499;
        public static final int hardware = 2131296500;
        public static final int hideable = 2131296501;
        public static final int home = 2131296502;
        public static final int homeAsUp = 2131296503;
        public static final int icc = 2131296504;
        public static final int icon = 2131296505;
        public static final int icon_group = 2131296506;
        public static final int icon_only = 2131296507;
        public static final int ifRoom = 2131296508;
        public static final int image = 2131296509;
        /**
         * img1 to img9 run from 2131296510 to 2131296518. imgBackGroundAds follows at 2131296519
         * because '9' (57) is below 'B' (66).
         */
        public static final int img1 = 2131296510;
        public static final int img2 = 2131296511;
        public static final int img3 = 2131296512;
        public static final int img4 = 2131296513;
        public static final int img5 = 2131296514;
        public static final int img6 = 2131296515;
        public static final int img7 = 2131296516;
        public static final int img8 = 2131296517;
        public static final int img9 = 2131296518;
        public static final int imgBackGroundAds = 2131296519;
        public static final int imgBgFlash = 2131296520;
        public static final int imgBgMain = 2131296521;
        public static final int imgChecked = 2131296522;
        public static final int imgComplete = 2131296523;
        public static final int imgItemVideo = 2131296524;
        public static final int imgPermission = 2131296525;
        public static final int imgVector = 2131296526;
        public static final int info = 2131296527;
        public static final int invisible = 2131296528;
        public static final int italic = 2131296529;
        public static final int item_power_menu_icon = 2131296530;
        public static final int item_power_menu_layout = 2131296531;
        public static final int item_power_menu_title = 2131296532;
        public static final int item_touch_helper_previous_elevation = 2131296533;
        public static final int labeled = 2131296534;
        public static final int largeLabel = 2131296535;
        public static final int layout = 2131296536;
        public static final int layoutToolBar = 2131296537;
        public static final int left = 2131296538;
        public static final int light = 2131296539;
        public static final int line1 = 2131296540;
        /**
         * line3 gets 2131296541, directly after line1 at 2131296540. Values track a name's place
         * in the sorted list, not the digit it ends in.
         */
        public static final int line3 = 2131296541;
        /**
         * listMode precedes list_item because 'M' (77) is below '_' (95).
         */
        public static final int listMode = 2131296542;
        public static final int list_item = 2131296543;
        public static final int ln1 = 2131296544;
        public static final int lnComplete = 2131296545;
        public static final int logo_img = 2131296546;
        public static final int lottie_layer_name = 2131296547;
        public static final int masked = 2131296548;
        public static final int media_actions = 2131296549;
        public static final int message = 2131296550;
        public static final int middle = 2131296551;
        public static final int mini = 2131296552;
        public static final int month_grid = 2131296553;
        public static final int month_navigation_bar = 2131296554;
        public static final int month_navigation_fragment_toggle = 2131296555;
        public static final int month_navigation_next = 2131296556;
        public static final int month_navigation_previous = 2131296557;
        public static final int month_title = 2131296558;
        /**
         * The mtrl_ names run contiguously from 2131296559 to 2131296578, twenty values. They
         * follow the month_ names because 'o' (111) is below 't' (116).
         */
        public static final int mtrl_calendar_day_selector_frame = 2131296559;
        public static final int mtrl_calendar_days_of_week = 2131296560;
        public static final int mtrl_calendar_frame = 2131296561;
        public static final int mtrl_calendar_main_pane = 2131296562;
        public static final int mtrl_calendar_months = 2131296563;
        public static final int mtrl_calendar_selection_frame = 2131296564;
        public static final int mtrl_calendar_text_input_frame = 2131296565;
        public static final int mtrl_calendar_year_selector_frame = 2131296566;
        public static final int mtrl_card_checked_layer_id = 2131296567;
        public static final int mtrl_child_content_container = 2131296568;
        public static final int mtrl_internal_children_alpha_tag = 2131296569;
        public static final int mtrl_picker_fullscreen = 2131296570;
        public static final int mtrl_picker_header = 2131296571;
        public static final int mtrl_picker_header_selection_text = 2131296572;
        public static final int mtrl_picker_header_title_and_selection = 2131296573;
        public static final int mtrl_picker_header_toggle = 2131296574;
        public static final int mtrl_picker_text_input_date = 2131296575;
        public static final int mtrl_picker_text_input_range_end = 2131296576;
        public static final int mtrl_picker_text_input_range_start = 2131296577;
        public static final int mtrl_picker_title_text = 2131296578;
        public static final int multiply = 2131296579;
        public static final int name = 2131296580;
        public static final int navigation_header_container = 2131296581;
        public static final int never = 2131296582;
        public static final int noScroll = 2131296583;
        public static final int none = 2131296584;
        public static final int normal = 2131296585;
        public static final int notification_background = 2131296586;
        public static final int notification_main_column = 2131296587;
        /**
         * notification_main_column_container directly follows notification_main_column because the
         * shorter name is its prefix.
         */
        public static final int notification_main_column_container = 2131296588;
        public static final int off = 2131296589;
        public static final int on = 2131296590;
        public static final int one = 2131296591;
        public static final int outline = 2131296592;
        public static final int packed = 2131296593;
        public static final int parallax = 2131296594;
        public static final int parent = 2131296595;
        public static final int parentPanel = 2131296596;
        public static final int parent_matrix = 2131296597;
        public static final int password_toggle = 2131296598;
        public static final int pbrLoad = 2131296599;
        public static final int peekHeight = 2131296600;
        public static final int percent = 2131296601;
        public static final int pin = 2131296602;
        public static final int power_background = 2131296603;
        public static final int power_menu_card = 2131296604;
        public static final int power_menu_listView = 2131296605;
        public static final int pr1 = 2131296606;
        public static final int prBAds = 2131296607;
        public static final int processBar = 2131296608;
        public static final int processLoadFile = 2131296609;
        public static final int progressBar = 2131296610;
        public static final int progress_circular = 2131296611;
        public static final int progress_horizontal = 2131296612;
        public static final int radio = 2131296613;
        public static final int rclAllVideo = 2131296614;
        public static final int rclMyAudio = 2131296615;
        public static final int restart = 2131296616;
        public static final int reverse = 2131296617;
        public static final int rfAllVideo = 2131296618;
        public static final int rfMyAudio = 2131296619;
        public static final int right = 2131296620;
        public static final int right_icon = 2131296621;
        public static final int right_side = 2131296622;
        /**
         * The rl names follow the right names because 'i' (105) is below 'l' (108). Among
         * themselves they sort by the capital letter after "rl": A, C, M, P, T.
         */
        public static final int rlAdsItemAudio = 2131296623;
        public static final int rlContainerAdsMain = 2131296624;
        public static final int rlContainerAdsPlay = 2131296625;
        public static final int rlContainerAdsProcessing = 2131296626;
        public static final int rlContainerAdsSetting = 2131296627;
        public static final int rlMainExo = 2131296628;
        public static final int rlPlaying = 2131296629;
        public static final int rlToolBar = 2131296630;
        public static final int rounded = 2131296631;
        public static final int rtRate = 2131296632;
        public static final int save_non_transition_alpha = 2131296633;
        public static final int save_overlay_view = 2131296634;
        public static final int scale = 2131296635;
        public static final int screen = 2131296636;
        public static final int scroll = 2131296637;
        public static final int scrollIndicatorDown = 2131296638;
        public static final int scrollIndicatorUp = 2131296639;
        public static final int scrollView = 2131296640;
        public static final int scrollable = 2131296641;
        public static final int search_badge = 2131296642;
        public static final int search_bar = 2131296643;
        public static final int search_button = 2131296644;
        public static final int search_close_btn = 2131296645;
        public static final int search_edit_frame = 2131296646;
        public static final int search_go_btn = 2131296647;
        public static final int search_mag_icon = 2131296648;
        public static final int search_plate = 2131296649;
        public static final int search_src_text = 2131296650;
        public static final int search_voice_btn = 2131296651;
        public static final int seekBarMyAudio = 2131296652;
        public static final int select_dialog_listview = 2131296653;
        public static final int selected = 2131296654;
        public static final int shortcut = 2131296655;
        public static final int showCustom = 2131296656;
        public static final int showHome = 2131296657;
        public static final int showTitle = 2131296658;
        public static final int simpleExoPlayerView = 2131296659;
        public static final int skipCollapsed = 2131296660;
        public static final int slide = 2131296661;
        public static final int smallLabel = 2131296662;
        public static final int snackbar_action = 2131296663;
        public static final int snackbar_text = 2131296664;
        public static final int snap = 2131296665;
        public static final int snapMargins = 2131296666;
        public static final int soc = 2131296667;
        public static final int software = 2131296668;
        public static final int spacer = 2131296669;
        public static final int spherical_gl_surface_view = 2131296670;
        public static final int split_action_bar = 2131296671;
        public static final int spread = 2131296672;
        public static final int spread_inside = 2131296673;
        public static final int src_atop = 2131296674;
        public static final int src_in = 2131296675;
        public static final int src_over = 2131296676;
        public static final int standard = 2131296677;
        public static final int start = 2131296678;
        public static final int status_bar_latest_event_content = 2131296679;
        public static final int stretch = 2131296680;
        public static final int submenuarrow = 2131296681;
        public static final int submit_area = 2131296682;
        public static final int surface_view = 2131296683;
        public static final int t1 = 2131296684;
        public static final int t3 = 2131296685;
        public static final int tabMode = 2131296686;
        /**
         * The tag_ names hold 2131296687 to 2131296694 and precede the test_ names because 'a'
         * (97) is below 'e' (101).
         */
        public static final int tag_accessibility_actions = 2131296687;
        public static final int tag_accessibility_clickable_spans = 2131296688;
        public static final int tag_accessibility_heading = 2131296689;
        public static final int tag_accessibility_pane_title = 2131296690;
        public static final int tag_screen_reader_focusable = 2131296691;
        public static final int tag_transition_group = 2131296692;
        public static final int tag_unhandled_key_event_manager = 2131296693;
        public static final int tag_unhandled_key_listeners = 2131296694;
        public static final int test_checkbox_android_button_tint = 2131296695;
        public static final int test_checkbox_app_button_tint = 2131296696;
        public static final int text = 2131296697;
        /**
         * text2, textEnd, the two textSpacer names and textStart sort by the character after
         * "text": '2' (50), then 'E' (69), then 'S' (83). All of them precede text_input_end_icon
         * because '_' (95) is higher than each of those characters.
         */
        public static final int text2 = 2131296698;
        public static final int textEnd = 2131296699;
        public static final int textSpacerNoButtons = 2131296700;
        public static final int textSpacerNoTitle = 2131296701;
        public static final int textStart = 2131296702;
        public static final int text_input_end_icon = 2131296703;
        public static final int text_input_start_icon = 2131296704;
        /**
         * The textinput_ names follow the text_ ones because '_' (95) is below 'i' (105).
         * texture_view comes after them because 'i' is below 'u' (117).
         */
        public static final int textinput_counter = 2131296705;
        public static final int textinput_error = 2131296706;
        public static final int textinput_helper_text = 2131296707;
        public static final int textinput_prefix_text = 2131296708;
        public static final int textinput_suffix_text = 2131296709;
        public static final int texture_view = 2131296710;
        public static final int time = 2131296711;
        public static final int title = 2131296712;
        public static final int titleDividerNoCustom = 2131296713;
        public static final int title_template = 2131296714;
        public static final int top = 2131296715;
        public static final int topPanel = 2131296716;
        public static final int touch_outside = 2131296717;
        public static final int transition_current_scene = 2131296718;
        public static final int transition_layout_save = 2131296719;
        public static final int transition_position = 2131296720;
        public static final int transition_scene_layoutid_cache = 2131296721;
        public static final int transition_transform = 2131296722;
        /**
         * txt precedes its longer forms, which are sorted by the text after "txt". That run ends
         * with txtWarningConfig at 2131296752.
         */
        public static final int txt = 2131296723;
        public static final int txtAudioCode = 2131296724;
        public static final int txtBitrate = 2131296725;
        public static final int txtContent = 2131296726;
        public static final int txtContentPermission = 2131296727;
        public static final int txtCurrentTime = 2131296728;
        public static final int txtDirectory = 2131296729;
        public static final int txtDuration = 2131296730;
        public static final int txtDurationMyAudio = 2131296731;
        public static final int txtDurationVideo = 2131296732;
        public static final int txtError = 2131296733;
        public static final int txtExtension = 2131296734;
        public static final int txtFileSize = 2131296735;
        public static final int txtFormat = 2131296736;
        public static final int txtNameApp = 2131296737;
        public static final int txtNameFile = 2131296738;
        public static final int txtNameFileProcess = 2131296739;
        public static final int txtNameInfo = 2131296740;
        public static final int txtNameToolBar = 2131296741;
        public static final int txtPercent = 2131296742;
        public static final int txtPolicy = 2131296743;
        public static final int txtQualityProcess = 2131296744;
        public static final int txtSampleRate = 2131296745;
        public static final int txtTitle = 2131296746;
        public static final int txtTitlePermission = 2131296747;
        public static final int txtTotalTime = 2131296748;
        public static final int txtType = 2131296749;
        public static final int txtVersion = 2131296750;
        public static final int txtWarning = 2131296751;
        public static final int txtWarningConfig = 2131296752;
        public static final int unchecked = 2131296753;
        public static final int uniform = 2131296754;
        public static final int unlabeled = 2131296755;
        public static final int up = 2131296756;
        public static final int useLogo = 2131296757;
        public static final int v1 = 2131296758;
        public static final int videoTimeCut = 2131296759;
        public static final int videoTimeLine = 2131296760;
        /**
         * video_decoder_gl_surface_view follows videoTimeCut and videoTimeLine because 'T' (84) is
         * below '_' (95).
         */
        public static final int video_decoder_gl_surface_view = 2131296761;
        public static final int viewPlayUnsupported = 2131296762;
        /**
         * view_offset_helper follows viewPlayUnsupported because 'P' (80) is below '_' (95). The
         * viewpump_ names follow it because '_' is below 'p' (112).
         */
        public static final int view_offset_helper = 2131296763;
        public static final int viewpump_layout_res = 2131296764;
        public static final int viewpump_tag_id = 2131296765;
        public static final int visible = 2131296766;
        public static final int waveFormPlaying = 2131296767;
        public static final int when_playing = 2131296768;
        public static final int wide = 2131296769;
        public static final int withText = 2131296770;
        public static final int wrap = 2131296771;
        public static final int wrap_content = 2131296772;
        /**
         * zoom ends the table at 2131296773. With 518 names and a step of one, no two constants in
         * this table share a value, so comparing two of these ids for equality picks out a single
         * name. The top value is still 16186874 below Integer.MAX_VALUE (2147483647).
         */
        public static final int zoom = 2131296773;
    }

}
