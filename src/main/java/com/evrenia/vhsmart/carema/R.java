package com.evrenia.vhsmart.carema;

public final class R {
    public static final class array {
        public static final int style_colors=0x7f080000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f070000;
        public static final int blue=0x7f070007;
        public static final int gray=0x7f070001;
        public static final int green=0x7f070006;
        public static final int indigo=0x7f070008;
        public static final int orange=0x7f070004;
        public static final int red=0x7f070003;
        public static final int vhsmart_camera_action_bar_color=0x7f07000a;
        public static final int violet=0x7f070009;
        public static final int white=0x7f070002;
        public static final int yellow=0x7f070005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
        public static final int menu_bar_height=0x7f090002;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int app_icon_camera_artwork=0x7f020001;
        public static final int app_icon_notification=0x7f020002;
        public static final int btn_check_off_normal=0x7f020003;
        public static final int btn_check_off_pressed=0x7f020004;
        public static final int btn_check_on_normal=0x7f020005;
        public static final int btn_check_on_pressed=0x7f020006;
        public static final int btn_round_back_normal=0x7f020007;
        public static final int btn_round_back_pressed=0x7f020008;
        public static final int btn_round_delete_normal=0x7f020009;
        public static final int btn_round_delete_pressed=0x7f02000a;
        public static final int btn_round_edit_normal=0x7f02000b;
        public static final int btn_round_edit_pressed=0x7f02000c;
        public static final int btn_round_flash_auto_normal=0x7f02000d;
        public static final int btn_round_flash_auto_pressed=0x7f02000e;
        public static final int btn_round_flash_off_normal=0x7f02000f;
        public static final int btn_round_flash_off_pressed=0x7f020010;
        public static final int btn_round_flash_on_normal=0x7f020011;
        public static final int btn_round_flash_on_pressed=0x7f020012;
        public static final int btn_search_dialog_voice_pressed=0x7f020013;
        public static final int button_back_camera_style=0x7f020014;
        public static final int button_capture_style=0x7f020015;
        public static final int button_delete_style=0x7f020016;
        public static final int button_edit_style=0x7f020017;
        public static final int button_flash_auto_style=0x7f020018;
        public static final int button_flash_off_style=0x7f020019;
        public static final int button_flash_on_style=0x7f02001a;
        public static final int camera_switch=0x7f02001b;
        public static final int customborder=0x7f02001c;
        public static final int empty_square=0x7f02001d;
        public static final int frame_focus_green=0x7f02001e;
        public static final int frame_focus_red=0x7f02001f;
        public static final int frame_focus_white=0x7f020020;
        public static final int home=0x7f020021;
        public static final int ic_action_camera=0x7f020022;
        public static final int ic_action_search=0x7f020023;
        public static final int ic_annotator_menu_arrow=0x7f020024;
        public static final int ic_annotator_menu_text=0x7f020025;
        public static final int ic_bar_bubble=0x7f020026;
        public static final int ic_bar_circle=0x7f020027;
        public static final int ic_bar_color=0x7f020028;
        public static final int ic_bar_delete=0x7f020029;
        public static final int ic_bar_draw=0x7f02002a;
        public static final int ic_bar_pan=0x7f02002b;
        public static final int ic_bar_rotate=0x7f02002c;
        public static final int ic_bar_save=0x7f02002d;
        public static final int ic_bar_square=0x7f02002e;
        public static final int ic_bar_undo=0x7f02002f;
        public static final int ic_launcher=0x7f020030;
        public static final int ic_loading_image=0x7f020031;
        public static final int ic_menu_delete=0x7f020032;
        public static final int ic_menu_ok=0x7f020033;
        public static final int ic_no_image=0x7f020034;
        public static final int ic_round_capture_normal=0x7f020035;
        public static final int ic_round_capture_pressed=0x7f020036;
        public static final int nocustomborder=0x7f020037;
        public static final int seekbar_thumb_style=0x7f020038;
        public static final int selected_delete_photo_checkbox_style=0x7f020039;
        public static final int selected_delete_photo_style=0x7f02003a;
        public static final int tab_image_btn=0x7f02003b;
        public static final int test=0x7f02003c;
        public static final int unselected_delete_photo_checkbox_style=0x7f02003d;
        public static final int zoom_bg_bar=0x7f02003e;
        public static final int zoom_dot_normal=0x7f02003f;
        public static final int zoom_dot_pressed=0x7f020040;
    }
    public static final class id {
        public static final int action_item_menus_OK=0x7f0b0034;
        public static final int action_item_menus_delete=0x7f0b0033;
        public static final int annotatorSurfaceView=0x7f0b0003;
        public static final int arrowButton=0x7f0b0008;
        public static final int autoFlashRadioButton=0x7f0b0025;
        public static final int backButton=0x7f0b000e;
        public static final int btn_back_camera=0x7f0b002c;
        public static final int btn_image_delete=0x7f0b002d;
        public static final int btn_image_edit=0x7f0b002e;
        public static final int button_capture=0x7f0b001c;
        public static final int button_flash=0x7f0b001b;
        public static final int cameraMenuDialogLinearLayout=0x7f0b0023;
        public static final int camera_preview=0x7f0b0017;
        public static final int circleButton=0x7f0b0013;
        public static final int cloudButton=0x7f0b0012;
        public static final int colorGridView=0x7f0b002f;
        public static final int deleteButton=0x7f0b0007;
        public static final int fl_image_preview=0x7f0b0029;
        public static final int flashRadioGroup=0x7f0b0024;
        public static final int gallery_capture=0x7f0b0022;
        public static final int handButton=0x7f0b000d;
        public static final int imageView=0x7f0b0028;
        public static final int itemCheckBox=0x7f0b0002;
        public static final int ivFocusIndicatior=0x7f0b0018;
        public static final int ivStylePreview=0x7f0b000b;
        public static final int llactions=0x7f0b0005;
        public static final int lldrawing=0x7f0b000a;
        public static final int main_layout=0x7f0b0015;
        public static final int offFlashRadioButton=0x7f0b0027;
        public static final int onFlashRadioButton=0x7f0b0026;
        public static final int pager=0x7f0b0014;
        public static final int pager_image=0x7f0b002a;
        public static final int pencilButton=0x7f0b0010;
        public static final int progressBar1=0x7f0b0000;
        public static final int rectangleButton=0x7f0b0011;
        public static final int rlGallery=0x7f0b0021;
        public static final int rlcapturebuttonlayout=0x7f0b001a;
        public static final int rlcapturepreview=0x7f0b0016;
        public static final int rleditimagelayout=0x7f0b002b;
        public static final int rlsavedelete=0x7f0b0004;
        public static final int rlzoomSeekBarlayout=0x7f0b001d;
        public static final int rotateButton=0x7f0b000f;
        public static final int saveButton=0x7f0b0006;
        public static final int strokePreviewImageView=0x7f0b0031;
        public static final int strokeSizeSeekBar=0x7f0b0030;
        public static final int strokeSizeTextView=0x7f0b0032;
        public static final int styleButton=0x7f0b000c;
        public static final int textButton=0x7f0b0009;
        public static final int thumbImageView=0x7f0b0001;
        public static final int tvMaxZoomForSeekBar=0x7f0b001e;
        public static final int tvMinZoomForSeekBar=0x7f0b001f;
        public static final int txtZoom=0x7f0b0019;
        public static final int vsb_Zoom=0x7f0b0020;
    }
    public static final class layout {
        public static final int activity_gallery_item=0x7f030000;
        public static final int activity_image_annotator=0x7f030001;
        public static final int activity_image_pager=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int camera_menu_dialog=0x7f030004;
        public static final int image_dialog=0x7f030005;
        public static final int partial_ui_image_pager_view=0x7f030006;
        public static final int style_dialog=0x7f030007;
    }
    public static final class menu {
        public static final int camera_contextual_action=0x7f0a0000;
        public static final int camera_main=0x7f0a0001;
    }
    public static final class raw {
        public static final int cloud_plain=0x7f040000;
        public static final int google_2=0x7f040001;
        public static final int red_cloud_2=0x7f040002;
    }
    public static final class string {
        public static final int Capture_Failure_Error_Message=0x7f050009;
        public static final int VHSmart_Camera_Folder=0x7f050005;
        public static final int action_settings=0x7f050004;
        public static final int app_folder=0x7f050002;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050003;
        public static final int latitude_longitude=0x7f050008;
        public static final int menus_delete=0x7f050007;
        public static final int menus_ok=0x7f050006;
        public static final int paint_tools=0x7f050001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060001;
        public static final int AppTheme=0x7f060000;
        public static final int VHSmartCarema_ActionBar_Theme=0x7f060002;
        public static final int VHSmartCarema_ActionBar_Theme_ActionBarStyle=0x7f060003;
        public static final int VHSmartCarema_ActionBar_Theme_ActionBar_TitleTextStyle=0x7f060005;
        public static final int VHSmartCarema_ActionBar_Theme_ActionModeStyle=0x7f060004;
    }
}
