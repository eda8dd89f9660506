/*
 * Resolves numeric layout ids to Android layout resources and inflates them, taking a row from a
 * left-to-right or a right-to-left table and a column chosen from the display's physical width.
 * updateWindowMetrics stores a column index from 0 to 3, then calls updateLanguage, which points
 * mActiveLayouts at RTL_LAYOUTS for the two Arabic language codes and at LAYOUTS otherwise.
 * inflate, getLayout, isRTL and getActiveScreenConfiguration read that state from the single
 * instance that getInstance returns. One of the update methods must run before the first lookup,
 * and again after the display width or the default locale changes.
 */
package com.valvoria.nmusic;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Android layout loader to support layout loading according to language and
 * screen size configurations.
 *
 */
public class AndroidLayoutLoader {

	/*
	 * Layout IDs
	 */
	public static final int TRACK_SET_TRACK_LIST_ROW_MEDIUM = 0;
	/**
	 * Each id is a row index shared by LAYOUTS and RTL_LAYOUTS, so its value must equal the
	 * position of its row in both tables. This id reads row 1, which right-to-left mode swaps for
	 * list_row_image_and_two_lines_medium_rtl.
	 */
	public static final int LIST_ROW_IMAGE_AND_TWO_LINES_MEDIUM = 1;
	/**
	 * Row 2 has a mirrored _rtl variant in RTL_LAYOUTS.
	 */
	public static final int LIST_ROW_IMAGE_AND_SINGLE_LINE_MEDIUM = 2;
	/**
	 * Row 3 resolves to media_player_controls_medium, or to media_player_controls_medium_rtl in
	 * right-to-left mode, although the constant name has no size suffix.
	 */
	public static final int MEDIA_PLAYER_CONTROLS = 3;
	/**
	 * Row 4 has an _rtl variant in the right-to-left table.
	 */
	public static final int ON_THE_GO_LIST_ROW_MEDIUM = 4;
	/**
	 * Row 5 has an _rtl variant in the right-to-left table.
	 */
	public static final int ON_THE_GO_LIST_HEADER_ROW_MEDIUM = 5;
	/**
	 * Row 6 resolves to action_sheet_list_row_medium_rtl in right-to-left mode.
	 */
	public static final int ACTION_SHEET_LIST_ROW_MEDIUM = 6;
	/**
	 * Row 7 resolves to search_row_view_medium_rtl in right-to-left mode.
	 */
	public static final int SEARCH_ROW_VIEW_MEDIUM = 7;
	/**
	 * Row 8 holds the same resource in both tables, so the language setting does not change the
	 * layout for this id.
	 */
	public static final int ACTION_SHEET_FOOTER_PANEL_WITH_DELETE_BUTTON = 8;
	/**
	 * Row 9 is shared by both tables in the same way as row 8.
	 */
	public static final int ACTION_SHEET_FOOTER_PANEL_WITH_ONE_BUTTON = 9;
	/**
	 * Unlike rows 8 and 9, row 10 switches to action_sheet_footer_panel_with_two_buttons_rtl in
	 * right-to-left mode.
	 */
	public static final int ACTION_SHEET_FOOTER_PANEL_WITH_TWO_BUTTONS = 10;
	/**
	 * Row 11 has an _rtl variant.
	 */
	public static final int ACTION_SHEET_LIST_ROW_EDITABLE_MEDIUM = 11;
	/**
	 * Row 12 is the same resource in both tables.
	 */
	public static final int ACTION_SHEET_PANE_ADD_TO_PLAYLIST = 12;
	/**
	 * Row 13 is the same resource in both tables.
	 */
	public static final int ACTION_SHEET_PANE_DEFAULT = 13;
	/**
	 * Row 14 is shared by both tables, while its row layout, id 15, is mirrored.
	 */
	public static final int ACTION_SHEET_PANE_INFO = 14;
	/**
	 * Row 15 resolves to action_sheet_pane_info_row_rtl in right-to-left mode.
	 */
	public static final int ACTION_SHEET_PANE_INFO_ROW = 15;
	/**
	 * Row 16 is the same resource in both tables.
	 */
	public static final int ACTION_SHEET_PANE_NEW_PLAYLIST = 16;
	/**
	 * Row 17 is the same resource in both tables.
	 */
	public static final int ACTION_SHEET_PANE_SHARE = 17;
	/**
	 * Row 18 is the same resource in both tables.
	 */
	public static final int ACTIVITY_TWITTER_LOGIN = 18;
	/**
	 * Row 19 resolves to album_playlist_details_header_rtl in right-to-left mode.
	 */
	public static final int ALBUM_PLAYLIST_DETAILS_HEADER = 19;
	/**
	 * Row 20 is shared by both tables, while the related header ids 21 to 23 each have an _rtl
	 * variant.
	 */
	public static final int ARTIST_CHANNEL_DETAILS_FLOATING_HEADER_VIEW = 20;
	/**
	 * Row 21 has an _rtl variant.
	 */
	public static final int ARTIST_CHANNEL_DETAILS_HEADER = 21;
	/**
	 * Row 22 has an _rtl variant.
	 */
	public static final int ARTIST_CHANNEL_DETAILS_HEADER_BUTTONS = 22;
	/**
	 * Row 23 has an _rtl variant.
	 */
	public static final int ARTIST_CHANNEL_DETAILS_HEADER_WIDE = 23;
	/**
	 * Row 24 resolves to custom_notification_rtl in right-to-left mode.
	 */
	public static final int CUSTOM_NOTIFICATION = 24;
	/**
	 * Row 25 has an _rtl variant.
	 */
	public static final int DRAWER_MENU_HEADER_ROW = 25;
	/**
	 * Row 26 has an _rtl variant.
	 */
	public static final int DRAWER_MENU_LIST_ITEM = 26;
	/**
	 * Row 27 resolves to for_you_flow_item_rtl, while the header item at row 28 stays shared.
	 */
	public static final int FOR_YOU_FLOW_ITEM = 27;
	/**
	 * Row 28 is the same resource in both tables.
	 */
	public static final int FOR_YOU_HEADER_VIEW_ITEM = 28;
	/**
	 * Row 29 has an _rtl variant.
	 */
	public static final int FULL_COVER_ACTIVITY_LAYOUT_PORTRAIT = 29;
	/**
	 * Row 30 resolves to grid_cell_rtl in right-to-left mode.
	 */
	public static final int GRID_CELL = 30;
	/**
	 * Row 31 resolves to input_box_rtl, while list_row_input_box at row 33 is not mirrored.
	 */
	public static final int INPUT_BOX = 31;
	/**
	 * Row 32 has an _rtl variant.
	 */
	public static final int INTERNAL_NOTIFICATION = 32;
	/**
	 * Row 33 is the same resource in both tables.
	 */
	public static final int LIST_ROW_INPUT_BOX = 33;
	/**
	 * Row 34 has an _rtl variant.
	 */
	public static final int LIST_VIEW_ALBUM_PLAYLIST_STATISTICS_ROW = 34;
	/**
	 * Row 35 has an _rtl variant.
	 */
	public static final int LIST_VIEW_COPYRIGHT_ROW = 35;
	/**
	 * Row 36 has an _rtl variant.
	 */
	public static final int LIST_VIEW_FOOTER_DISCLAIMER_VIEW = 36;
	/**
	 * Row 37 has an _rtl variant.
	 */
	public static final int LIST_VIEW_PULL_TO_SEARCH_FILTER_HEADER_VIEW = 37;
	/**
	 * Row 38 resolves to login_form_view_rtl in right-to-left mode.
	 */
	public static final int LOGIN_FORM_VIEW = 38;
	/**
	 * Row 39 resolves to main_rtl in right-to-left mode.
	 */
	public static final int MAIN = 39;
	/**
	 * Row 40 is the same resource in both tables.
	 */
	public static final int NOW_PLAYING_COVER_FRAGMENT = 40;
	/**
	 * Row 41 is the same resource in both tables.
	 */
	public static final int NOW_PLAYING_COVER_ITEM_PORTRAIT = 41;
	/**
	 * Row 42 resolves to now_playing_portrait_rtl in right-to-left mode.
	 */
	public static final int NOW_PLAYING_PORTRAIT = 42;
	/**
	 * Row 43 has an _rtl variant.
	 */
	public static final int NOW_PLAYING_PORTRAIT_BUTTONS = 43;
	/**
	 * Row 44 has an _rtl variant.
	 */
	public static final int NOW_PLAYING_PORTRAIT_COVERS_WIDGET_OVERLAY = 44;
	/**
	 * Row 45 has an _rtl variant.
	 */
	public static final int NOW_PLAYING_PORTRAIT_OVERLAY_TOP_BAR = 45;
	/**
	 * Row 46 has an _rtl variant.
	 */
	public static final int OFFLINE_TRACK_SET_DETAILS_HEADER = 46;
	/**
	 * Row 47 resolves to overflow_menu_row_rtl in right-to-left mode.
	 */
	public static final int OVERFLOW_MENU_ROW = 47;
	/**
	 * Row 48 is the same resource in both tables.
	 */
	public static final int RELATIVE_LAYOUT_GENRE_DETAILS = 48;
	/**
	 * Row 49 has an _rtl variant.
	 */
	public static final int RELATIVE_LAYOUT_SHELF_VIDEO_COVER = 49;
	/**
	 * Row 50 has an _rtl variant.
	 */
	public static final int RELATIVE_LAYOUT_SHELF_COVER = 50;
	/**
	 * Row 51 is the same resource in both tables.
	 */
	public static final int RELATIVE_LAYOUT_TAB_HOST = 51;
	/**
	 * Row 52 is the same resource in both tables.
	 */
	public static final int SCRUB_BAR_WIDGET = 52;
	/**
	 * Row 53 has an _rtl variant.
	 */
	public static final int SEARCH_ACTIVITY_LAYOUT_PORTRAIT = 53;
	/**
	 * Row 54 has an _rtl variant, while the "more" row at 55 is shared.
	 */
	public static final int SEARCH_ROW_HEADER_VIEW = 54;
	/**
	 * Row 55 is the same resource in both tables.
	 */
	public static final int SEARCH_ROW_MORE_VIEW = 55;
	/**
	 * Row 56 has an _rtl variant, as do the other settings rows 57 to 59.
	 */
	public static final int SETTINGS_LIST_ROW_SECTION_VIEW = 56;
	/**
	 * Row 57 has an _rtl variant.
	 */
	public static final int SETTINGS_LIST_ROW_SEEK_VIEW = 57;
	/**
	 * Row 58 has an _rtl variant.
	 */
	public static final int SETTINGS_LIST_ROW_TOGGLE_VIEW = 58;
	/**
	 * Row 59 has an _rtl variant.
	 */
	public static final int SETTINGS_LIST_ROW_WITH_BUTTON_VIEW = 59;
	/**
	 * Row 60 has an _rtl variant.
	 */
	public static final int SHELF_COVERS_VIEW = 60;
	/**
	 * Row 61 has an _rtl variant.
	 */
	public static final int SHELF_HEADER = 61;
	/**
	 * Rows 62 through 67 all hold the same resource in both tables.
	 */
	public static final int SOCIAL_NETWORK_LOGIN_DIALOG = 62;
	/**
	 * Row 63 is shared by both tables.
	 */
	public static final int TAB_BASED_FRAGMENT_LAYOUT = 63;
	/**
	 * Row 64 is shared by both tables.
	 */
	public static final int TAB_INDICATOR = 64;
	/**
	 * Row 65 is shared by both tables.
	 */
	public static final int TRACK_SET_DETAILS_SIDE_A1 = 65;
	/**
	 * Row 66 is shared by both tables.
	 */
	public static final int TRACK_SET_DETAILS_SIDE_A2 = 66;
	/**
	 * Row 67 is shared by both tables.
	 */
	public static final int VIEW_PAGER_FRAGMENT = 67;
	/**
	 * Row 68 resolves to web_view_activity_layout_rtl in right-to-left mode.
	 */
	public static final int WEB_VIEW_ACTIVITY_LAYOUT = 68;
	/**
	 * Row 69 is the same resource in both tables.
	 */
	public static final int WIDE_BANNER_VIEW = 69;
	/**
	 * Row 70 is the same resource in both tables.
	 */
	public static final int WIDE_BANNERS_MULTIPLE_VIEWS = 70;
	/**
	 * Row 71 has an _rtl variant. Nothing in this class looks at orientation, so callers choose
	 * between this id and NOW_PLAYING_PORTRAIT themselves.
	 */
	public static final int NOW_PLAYING_LANDSCAPE = 71;
	/**
	 * Row 72 resolves to about_page_rtl in right-to-left mode.
	 */
	public static final int ABOUT_PAGE = 72;
	/**
	 * Row 73 has an _rtl variant.
	 */
	public static final int LIST_VIEW_SEE_ALL_ROW = 73;
	/**
	 * Row 74 has an _rtl variant.
	 */
	public static final int LIST_ROW_IMAGE_AND_TWO_LINES_AND_PROGRESS_MEDIUM = 74;
	/**
	 * Row 75 is the same resource in both tables.
	 */
	public static final int PLACEHOLDER_VIEW = 75;
	/**
	 * Row 76 is the same resource in both tables.
	 */
	public static final int OFFLINE_GLOBAL_PROGRESS_BAR = 76;
	/**
	 * Row 77 has an _rtl variant.
	 */
	public static final int TRACK_LIST_ROW_MEDIUM_WITH_SECTION = 77;
	/**
	 * This is the highest id, and both tables have 79 rows. A new id needs a row appended at the
	 * same index in LAYOUTS and RTL_LAYOUTS. Otherwise it is at or past the table length, so
	 * inflate returns null and getLayout returns 0.
	 */
	public static final int ACTION_SHEET_LIST_ROW_SUBTITLE_MEDIUM = 78;

	/*
	 * Language Definitions
	 */
	public static String LANGUAGE_ARABIC1 = "ar";
	/**
	 * Matched with String.equals, so only this exact lowercase text counts. The field is not
	 * final, so reassigning it changes what updateLanguage treats as right-to-left on its next
	 * call.
	 */
	public static String LANGUAGE_ARABIC2 = "ara";
	public static String LANGUAGE_ENGLISH = "en";

	/*
	 * Screen Dimensions thresholds
	 */
	public static final float SMALL_SCREEN_SIZE_IN_CM = 5.8f;
	/**
	 * A width of exactly 9.6 cm passes both the smartphone and the small-tablet tests. The earlier
	 * test wins, so it gets column 1.
	 */
	public static final float MEDIUM_SCREEN_SIZE_IN_CM = 9.6f;
	/**
	 * Widths above 15.27 cm fall to the final else and get column 3. Exactly 15.27 cm still gets
	 * column 2.
	 */
	public static final float LARGE_SCREEN_SIZE_IN_CM = 15.27f;

	/*
	 * Single instance
	 */
	public static final AndroidLayoutLoader mSelf = new AndroidLayoutLoader();

	/*
	 * Layouts for each layout id (rows) and each screen configuration (columns)
	 */
	public static final int LAYOUTS[][] =
		{
			{ R.layout.track_set_track_list_row_medium, R.layout.track_set_track_list_row_medium, R.layout.track_set_track_list_row_medium, R.layout.track_set_track_list_row_medium, R.layout.track_set_track_list_row_medium },
			{ R.layout.list_row_image_and_two_lines_medium, R.layout.list_row_image_and_two_lines_medium, R.layout.list_row_image_and_two_lines_medium, R.layout.list_row_image_and_two_lines_medium, R.layout.list_row_image_and_two_lines_medium },
			{ R.layout.list_row_image_and_single_line_medium, R.layout.list_row_image_and_single_line_medium, R.layout.list_row_image_and_single_line_medium, R.layout.list_row_image_and_single_line_medium, R.layout.list_row_image_and_single_line_medium },
			{ R.layout.media_player_controls_medium, R.layout.media_player_controls_medium, R.layout.media_player_controls_medium, R.layout.media_player_controls_medium, R.layout.media_player_controls_medium },
			{ R.layout.on_the_go_list_row_medium, R.layout.on_the_go_list_row_medium, R.layout.on_the_go_list_row_medium, R.layout.on_the_go_list_row_medium, R.layout.on_the_go_list_row_medium },
			{ R.layout.on_the_go_list_header_row_medium, R.layout.on_the_go_list_header_row_medium, R.layout.on_the_go_list_header_row_medium, R.layout.on_the_go_list_header_row_medium, R.layout.on_the_go_list_header_row_medium },
			{ R.layout.action_sheet_list_row_medium, R.layout.action_sheet_list_row_medium, R.layout.action_sheet_list_row_medium, R.layout.action_sheet_list_row_medium, R.layout.action_sheet_list_row_medium },
			{ R.layout.search_row_view_medium, R.layout.search_row_view_medium, R.layout.search_row_view_medium, R.layout.search_row_view_medium, R.layout.search_row_view_medium },
			{ R.layout.action_sheet_footer_panel_with_delete_button, R.layout.action_sheet_footer_panel_with_delete_button, R.layout.action_sheet_footer_panel_with_delete_button, R.layout.action_sheet_footer_panel_with_delete_button, R.layout.action_sheet_footer_panel_with_delete_button },
			{ R.layout.action_sheet_footer_panel_with_one_button, R.layout.action_sheet_footer_panel_with_one_button, R.layout.action_sheet_footer_panel_with_one_button, R.layout.action_sheet_footer_panel_with_one_button, R.layout.action_sheet_footer_panel_with_one_button },
			{ R.layout.action_sheet_footer_panel_with_two_buttons, R.layout.action_sheet_footer_panel_with_two_buttons, R.layout.action_sheet_footer_panel_with_two_buttons, R.layout.action_sheet_footer_panel_with_two_buttons, R.layout.action_sheet_footer_panel_with_two_buttons },
			{ R.layout.action_sheet_list_row_editable_medium, R.layout.action_sheet_list_row_editable_medium, R.layout.action_sheet_list_row_editable_medium, R.layout.action_sheet_list_row_editable_medium, R.layout.action_sheet_list_row_editable_medium },
			{ R.layout.action_sheet_pane_add_to_playlist, R.layout.action_sheet_pane_add_to_playlist, R.layout.action_sheet_pane_add_to_playlist, R.layout.action_sheet_pane_add_to_playlist, R.layout.action_sheet_pane_add_to_playlist },
			{ R.layout.action_sheet_pane_default, R.layout.action_sheet_pane_default, R.layout.action_sheet_pane_default, R.layout.action_sheet_pane_default, R.layout.action_sheet_pane_default },
			{ R.layout.action_sheet_pane_info, R.layout.action_sheet_pane_info, R.layout.action_sheet_pane_info, R.layout.action_sheet_pane_info, R.layout.action_sheet_pane_info },
			{ R.layout.action_sheet_pane_info_row, R.layout.action_sheet_pane_info_row, R.layout.action_sheet_pane_info_row, R.layout.action_sheet_pane_info_row, R.layout.action_sheet_pane_info_row },
			{ R.layout.action_sheet_pane_new_playlist, R.layout.action_sheet_pane_new_playlist, R.layout.action_sheet_pane_new_playlist, R.layout.action_sheet_pane_new_playlist, R.layout.action_sheet_pane_new_playlist },
			{ R.layout.action_sheet_pane_share, R.layout.action_sheet_pane_share, R.layout.action_sheet_pane_share, R.layout.action_sheet_pane_share, R.layout.action_sheet_pane_share },
			{ R.layout.activity_twitter_login, R.layout.activity_twitter_login, R.layout.activity_twitter_login, R.layout.activity_twitter_login, R.layout.activity_twitter_login },
			{ R.layout.album_playlist_details_header, R.layout.album_playlist_details_header, R.layout.album_playlist_details_header, R.layout.album_playlist_details_header, R.layout.album_playlist_details_header },
			{ R.layout.artist_channel_details_floating_header_view, R.layout.artist_channel_details_floating_header_view, R.layout.artist_channel_details_floating_header_view, R.layout.artist_channel_details_floating_header_view, R.layout.artist_channel_details_floating_header_view },
			{ R.layout.artist_channel_details_header, R.layout.artist_channel_details_header, R.layout.artist_channel_details_header, R.layout.artist_channel_details_header, R.layout.artist_channel_details_header },
			{ R.layout.artist_channel_details_header_buttons, R.layout.artist_channel_details_header_buttons, R.layout.artist_channel_details_header_buttons, R.layout.artist_channel_details_header_buttons, R.layout.artist_channel_details_header_buttons },
			{ R.layout.artist_channel_details_header_wide, R.layout.artist_channel_details_header_wide, R.layout.artist_channel_details_header_wide, R.layout.artist_channel_details_header_wide, R.layout.artist_channel_details_header_wide },
			{ R.layout.custom_notification, R.layout.custom_notification, R.layout.custom_notification, R.layout.custom_notification, R.layout.custom_notification },
			{ R.layout.drawer_menu_header_row, R.layout.drawer_menu_header_row, R.layout.drawer_menu_header_row, R.layout.drawer_menu_header_row, R.layout.drawer_menu_header_row },
			{ R.layout.drawer_menu_list_item, R.layout.drawer_menu_list_item, R.layout.drawer_menu_list_item, R.layout.drawer_menu_list_item, R.layout.drawer_menu_list_item },
			{ R.layout.for_you_flow_item, R.layout.for_you_flow_item, R.layout.for_you_flow_item, R.layout.for_you_flow_item, R.layout.for_you_flow_item },
			{ R.layout.for_you_header_view_item, R.layout.for_you_header_view_item, R.layout.for_you_header_view_item, R.layout.for_you_header_view_item, R.layout.for_you_header_view_item },
			{ R.layout.full_cover_activity_layout_portrait, R.layout.full_cover_activity_layout_portrait, R.layout.full_cover_activity_layout_portrait, R.layout.full_cover_activity_layout_portrait, R.layout.full_cover_activity_layout_portrait },
			{ R.layout.grid_cell, R.layout.grid_cell, R.layout.grid_cell, R.layout.grid_cell, R.layout.grid_cell },
			{ R.layout.input_box, R.layout.input_box, R.layout.input_box, R.layout.input_box, R.layout.input_box },
			{ R.layout.internal_notification, R.layout.internal_notification, R.layout.internal_notification, R.layout.internal_notification, R.layout.internal_notification },
			{ R.layout.list_row_input_box, R.layout.list_row_input_box, R.layout.list_row_input_box, R.layout.list_row_input_box, R.layout.list_row_input_box },
			{ R.layout.list_view_album_playlist_statistics_row, R.layout.list_view_album_playlist_statistics_row, R.layout.list_view_album_playlist_statistics_row, R.layout.list_view_album_playlist_statistics_row, R.layout.list_view_album_playlist_statistics_row },
			{ R.layout.list_view_copyright_row, R.layout.list_view_copyright_row, R.layout.list_view_copyright_row, R.layout.list_view_copyright_row, R.layout.list_view_copyright_row },
			{ R.layout.list_view_footer_disclaimer_view, R.layout.list_view_footer_disclaimer_view, R.layout.list_view_footer_disclaimer_view, R.layout.list_view_footer_disclaimer_view, R.layout.list_view_footer_disclaimer_view },
			{ R.layout.list_view_pull_to_search_filter_header_view, R.layout.list_view_pull_to_search_filter_header_view, R.layout.list_view_pull_to_search_filter_header_view, R.layout.list_view_pull_to_search_filter_header_view, R.layout.list_view_pull_to_search_filter_header_view },
			{ R.layout.login_form_view, R.layout.login_form_view, R.layout.login_form_view, R.layout.login_form_view, R.layout.login_form_view },
			{ R.layout.main, R.layout.main, R.layout.main, R.layout.main, R.layout.main },
			{ R.layout.now_playing_cover_fragment, R.layout.now_playing_cover_fragment, R.layout.now_playing_cover_fragment, R.layout.now_playing_cover_fragment, R.layout.now_playing_cover_fragment },
			{ R.layout.now_playing_cover_item_portrait, R.layout.now_playing_cover_item_portrait, R.layout.now_playing_cover_item_portrait, R.layout.now_playing_cover_item_portrait, R.layout.now_playing_cover_item_portrait },
			{ R.layout.now_playing_portrait, R.layout.now_playing_portrait, R.layout.now_playing_portrait, R.layout.now_playing_portrait, R.layout.now_playing_portrait },
			{ R.layout.now_playing_portrait_buttons, R.layout.now_playing_portrait_buttons, R.layout.now_playing_portrait_buttons, R.layout.now_playing_portrait_buttons, R.layout.now_playing_portrait_buttons },
			{ R.layout.now_playing_portrait_covers_widget_overlay, R.layout.now_playing_portrait_covers_widget_overlay, R.layout.now_playing_portrait_covers_widget_overlay, R.layout.now_playing_portrait_covers_widget_overlay, R.layout.now_playing_portrait_covers_widget_overlay },
			{ R.layout.now_playing_portrait_overlay_top_bar, R.layout.now_playing_portrait_overlay_top_bar, R.layout.now_playing_portrait_overlay_top_bar, R.layout.now_playing_portrait_overlay_top_bar, R.layout.now_playing_portrait_overlay_top_bar },
			{ R.layout.offline_track_set_details_header, R.layout.offline_track_set_details_header, R.layout.offline_track_set_details_header, R.layout.offline_track_set_details_header, R.layout.offline_track_set_details_header },
			{ R.layout.overflow_menu_row, R.layout.overflow_menu_row, R.layout.overflow_menu_row, R.layout.overflow_menu_row, R.layout.overflow_menu_row },
			{ R.layout.relative_layout_genre_details, R.layout.relative_layout_genre_details, R.layout.relative_layout_genre_details, R.layout.relative_layout_genre_details, R.layout.relative_layout_genre_details },
			{ R.layout.relative_layout_shelf_video_cover, R.layout.relative_layout_shelf_video_cover, R.layout.relative_layout_shelf_video_cover, R.layout.relative_layout_shelf_video_cover, R.layout.relative_layout_shelf_video_cover },
			{ R.layout.relative_layout_shelf_cover, R.layout.relative_layout_shelf_cover, R.layout.relative_layout_shelf_cover, R.layout.relative_layout_shelf_cover, R.layout.relative_layout_shelf_cover },
			{ R.layout.relative_layout_tab_host, R.layout.relative_layout_tab_host, R.layout.relative_layout_tab_host, R.layout.relative_layout_tab_host, R.layout.relative_layout_tab_host },
			{ R.layout.scrub_bar_widget, R.layout.scrub_bar_widget, R.layout.scrub_bar_widget, R.layout.scrub_bar_widget, R.layout.scrub_bar_widget },
			{ R.layout.search_activity_layout_portrait, R.layout.search_activity_layout_portrait, R.layout.search_activity_layout_portrait, R.layout.search_activity_layout_portrait, R.layout.search_activity_layout_portrait },
			{ R.layout.search_row_header_view, R.layout.search_row_header_view, R.layout.search_row_header_view, R.layout.search_row_header_view, R.layout.search_row_header_view },
			{ R.layout.search_row_more_view, R.layout.search_row_more_view, R.layout.search_row_more_view, R.layout.search_row_more_view, R.layout.search_row_more_view },
			{ R.layout.settings_list_row_section_view, R.layout.settings_list_row_section_view, R.layout.settings_list_row_section_view, R.layout.settings_list_row_section_view, R.layout.settings_list_row_section_view },
			{ R.layout.settings_list_row_seek_view, R.layout.settings_list_row_seek_view, R.layout.settings_list_row_seek_view, R.layout.settings_list_row_seek_view, R.layout.settings_list_row_seek_view },
			{ R.layout.settings_list_row_toggle_view, R.layout.settings_list_row_toggle_view, R.layout.settings_list_row_toggle_view, R.layout.settings_list_row_toggle_view, R.layout.settings_list_row_toggle_view },
			{ R.layout.settings_list_row_with_button_view, R.layout.settings_list_row_with_button_view, R.layout.settings_list_row_with_button_view, R.layout.settings_list_row_with_button_view, R.layout.settings_list_row_with_button_view },
			{ R.layout.shelf_covers_view, R.layout.shelf_covers_view, R.layout.shelf_covers_view, R.layout.shelf_covers_view, R.layout.shelf_covers_view },
			{ R.layout.shelf_header, R.layout.shelf_header, R.layout.shelf_header, R.layout.shelf_header, R.layout.shelf_header },
			{ R.layout.social_network_login_dialog, R.layout.social_network_login_dialog, R.layout.social_network_login_dialog, R.layout.social_network_login_dialog, R.layout.social_network_login_dialog },
			{ R.layout.tab_based_fragment_layout, R.layout.tab_based_fragment_layout, R.layout.tab_based_fragment_layout, R.layout.tab_based_fragment_layout, R.layout.tab_based_fragment_layout },
			{ R.layout.tab_indicator, R.layout.tab_indicator, R.layout.tab_indicator, R.layout.tab_indicator, R.layout.tab_indicator },
			{ R.layout.track_set_details_side_a1, R.layout.track_set_details_side_a1, R.layout.track_set_details_side_a1, R.layout.track_set_details_side_a1, R.layout.track_set_details_side_a1 },
			{ R.layout.track_set_details_side_a2, R.layout.track_set_details_side_a2, R.layout.track_set_details_side_a2, R.layout.track_set_details_side_a2, R.layout.track_set_details_side_a2 },
			{ R.layout.view_pager_fragment, R.layout.view_pager_fragment, R.layout.view_pager_fragment, R.layout.view_pager_fragment, R.layout.view_pager_fragment },
			{ R.layout.web_view_activity_layout, R.layout.web_view_activity_layout, R.layout.web_view_activity_layout, R.layout.web_view_activity_layout, R.layout.web_view_activity_layout },
			{ R.layout.wide_banner_view, R.layout.wide_banner_view, R.layout.wide_banner_view, R.layout.wide_banner_view, R.layout.wide_banner_view },
			{ R.layout.wide_banners_multiple_views, R.layout.wide_banners_multiple_views, R.layout.wide_banners_multiple_views, R.layout.wide_banners_multiple_views, R.layout.wide_banners_multiple_views },
			{ R.layout.now_playing_landscape, R.layout.now_playing_landscape, R.layout.now_playing_landscape, R.layout.now_playing_landscape, R.layout.now_playing_landscape },
			{ R.layout.about_page, R.layout.about_page, R.layout.about_page, R.layout.about_page, R.layout.about_page },
			{ R.layout.list_view_see_all_row, R.layout.list_view_see_all_row, R.layout.list_view_see_all_row, R.layout.list_view_see_all_row, R.layout.list_view_see_all_row },
			{ R.layout.list_row_image_and_two_lines_and_progress_medium, R.layout.list_row_image_and_two_lines_and_progress_medium, R.layout.list_row_image_and_two_lines_and_progress_medium, R.layout.list_row_image_and_two_lines_and_progress_medium, R.layout.list_row_image_and_two_lines_and_progress_medium },
			{ R.layout.placeholder_view, R.layout.placeholder_view, R.layout.placeholder_view, R.layout.placeholder_view, R.layout.placeholder_view },
			{ R.layout.offline_global_progress_bar, R.layout.offline_global_progress_bar, R.layout.offline_global_progress_bar, R.layout.offline_global_progress_bar, R.layout.offline_global_progress_bar },
			{ R.layout.track_list_row_medium_with_section, R.layout.track_list_row_medium_with_section, R.layout.track_list_row_medium_with_section, R.layout.track_list_row_medium_with_section, R.layout.track_list_row_medium_with_section },
			{ R.layout.action_sheet_list_row_subtitle_medium, R.layout.action_sheet_list_row_subtitle_medium, R.layout.action_sheet_list_row_subtitle_medium, R.layout.action_sheet_list_row_subtitle_medium, R.layout.action_sheet_list_row_subtitle_medium }
		};

	/**
	 * Has the same 79 rows and 5 columns as LAYOUTS, in the same id order, and updateLanguage
	 * swaps mActiveLayouts to it. Rows with no right-to-left variant repeat the LTR resource. A
	 * row added to one table must go at the same index in the other, or the two modes resolve an
	 * id to unrelated layouts.
	 */
	public static final int RTL_LAYOUTS[][] =
		{
			{ R.layout.track_set_track_list_row_medium_rtl, R.layout.track_set_track_list_row_medium_rtl, R.layout.track_set_track_list_row_medium_rtl, R.layout.track_set_track_list_row_medium_rtl, R.layout.track_set_track_list_row_medium_rtl },
			{ R.layout.list_row_image_and_two_lines_medium_rtl, R.layout.list_row_image_and_two_lines_medium_rtl, R.layout.list_row_image_and_two_lines_medium_rtl, R.layout.list_row_image_and_two_lines_medium_rtl, R.layout.list_row_image_and_two_lines_medium_rtl },
			{ R.layout.list_row_image_and_single_line_medium_rtl, R.layout.list_row_image_and_single_line_medium_rtl, R.layout.list_row_image_and_single_line_medium_rtl, R.layout.list_row_image_and_single_line_medium_rtl, R.layout.list_row_image_and_single_line_medium_rtl },
			{ R.layout.media_player_controls_medium_rtl, R.layout.media_player_controls_medium_rtl, R.layout.media_player_controls_medium_rtl, R.layout.media_player_controls_medium_rtl, R.layout.media_player_controls_medium_rtl },
			{ R.layout.on_the_go_list_row_medium_rtl, R.layout.on_the_go_list_row_medium_rtl, R.layout.on_the_go_list_row_medium_rtl, R.layout.on_the_go_list_row_medium_rtl, R.layout.on_the_go_list_row_medium_rtl },
			{ R.layout.on_the_go_list_header_row_medium_rtl, R.layout.on_the_go_list_header_row_medium_rtl, R.layout.on_the_go_list_header_row_medium_rtl, R.layout.on_the_go_list_header_row_medium_rtl, R.layout.on_the_go_list_header_row_medium_rtl },
			{ R.layout.action_sheet_list_row_medium_rtl, R.layout.action_sheet_list_row_medium_rtl, R.layout.action_sheet_list_row_medium_rtl, R.layout.action_sheet_list_row_medium_rtl, R.layout.action_sheet_list_row_medium_rtl },
			{ R.layout.search_row_view_medium_rtl, R.layout.search_row_view_medium_rtl, R.layout.search_row_view_medium_rtl, R.layout.search_row_view_medium_rtl, R.layout.search_row_view_medium_rtl },
			{ R.layout.action_sheet_footer_panel_with_delete_button, R.layout.action_sheet_footer_panel_with_delete_button, R.layout.action_sheet_footer_panel_with_delete_button, R.layout.action_sheet_footer_panel_with_delete_button, R.layout.action_sheet_footer_panel_with_delete_button },
			{ R.layout.action_sheet_footer_panel_with_one_button, R.layout.action_sheet_footer_panel_with_one_button, R.layout.action_sheet_footer_panel_with_one_button, R.layout.action_sheet_footer_panel_with_one_button, R.layout.action_sheet_footer_panel_with_one_button },
			{ R.layout.action_sheet_footer_panel_with_two_buttons_rtl, R.layout.action_sheet_footer_panel_with_two_buttons_rtl, R.layout.action_sheet_footer_panel_with_two_buttons_rtl, R.layout.action_sheet_footer_panel_with_two_buttons_rtl, R.layout.action_sheet_footer_panel_with_two_buttons_rtl },
			{ R.layout.action_sheet_list_row_editable_medium_rtl, R.layout.action_sheet_list_row_editable_medium_rtl, R.layout.action_sheet_list_row_editable_medium_rtl, R.layout.action_sheet_list_row_editable_medium_rtl, R.layout.action_sheet_list_row_editable_medium_rtl },
			{ R.layout.action_sheet_pane_add_to_playlist, R.layout.action_sheet_pane_add_to_playlist, R.layout.action_sheet_pane_add_to_playlist, R.layout.action_sheet_pane_add_to_playlist, R.layout.action_sheet_pane_add_to_playlist },
			{ R.layout.action_sheet_pane_default, R.layout.action_sheet_pane_default, R.layout.action_sheet_pane_default, R.layout.action_sheet_pane_default, R.layout.action_sheet_pane_default },
			{ R.layout.action_sheet_pane_info, R.layout.action_sheet_pane_info, R.layout.action_sheet_pane_info, R.layout.action_sheet_pane_info, R.layout.action_sheet_pane_info },
			{ R.layout.action_sheet_pane_info_row_rtl, R.layout.action_sheet_pane_info_row_rtl, R.layout.action_sheet_pane_info_row_rtl, R.layout.action_sheet_pane_info_row_rtl, R.layout.action_sheet_pane_info_row_rtl },
			{ R.layout.action_sheet_pane_new_playlist, R.layout.action_sheet_pane_new_playlist, R.layout.action_sheet_pane_new_playlist, R.layout.action_sheet_pane_new_playlist, R.layout.action_sheet_pane_new_playlist },
			{ R.layout.action_sheet_pane_share, R.layout.action_sheet_pane_share, R.layout.action_sheet_pane_share, R.layout.action_sheet_pane_share, R.layout.action_sheet_pane_share },
			{ R.layout.activity_twitter_login, R.layout.activity_twitter_login, R.layout.activity_twitter_login, R.layout.activity_twitter_login, R.layout.activity_twitter_login },
			{ R.layout.album_playlist_details_header_rtl, R.layout.album_playlist_details_header_rtl, R.layout.album_playlist_details_header_rtl, R.layout.album_playlist_details_header_rtl, R.layout.album_playlist_details_header_rtl },
			{ R.layout.artist_channel_details_floating_header_view, R.layout.artist_channel_details_floating_header_view, R.layout.artist_channel_details_floating_header_view, R.layout.artist_channel_details_floating_header_view, R.layout.artist_channel_details_floating_header_view },
			{ R.layout.artist_channel_details_header_rtl, R.layout.artist_channel_details_header_rtl, R.layout.artist_channel_details_header_rtl, R.layout.artist_channel_details_header_rtl, R.layout.artist_channel_details_header_rtl },
			{ R.layout.artist_channel_details_header_buttons_rtl, R.layout.artist_channel_details_header_buttons_rtl, R.layout.artist_channel_details_header_buttons_rtl, R.layout.artist_channel_details_header_buttons_rtl, R.layout.artist_channel_details_header_buttons_rtl },
			{ R.layout.artist_channel_details_header_wide_rtl, R.layout.artist_channel_details_header_wide_rtl, R.layout.artist_channel_details_header_wide_rtl, R.layout.artist_channel_details_header_wide_rtl, R.layout.artist_channel_details_header_wide_rtl },
			{ R.layout.custom_notification_rtl, R.layout.custom_notification_rtl, R.layout.custom_notification_rtl, R.layout.custom_notification_rtl, R.layout.custom_notification_rtl },
			{ R.layout.drawer_menu_header_row_rtl, R.layout.drawer_menu_header_row_rtl, R.layout.drawer_menu_header_row_rtl, R.layout.drawer_menu_header_row_rtl, R.layout.drawer_menu_header_row_rtl },
			{ R.layout.drawer_menu_list_item_rtl, R.layout.drawer_menu_list_item_rtl, R.layout.drawer_menu_list_item_rtl, R.layout.drawer_menu_list_item_rtl, R.layout.drawer_menu_list_item_rtl },
			{ R.layout.for_you_flow_item_rtl, R.layout.for_you_flow_item_rtl, R.layout.for_you_flow_item_rtl, R.layout.for_you_flow_item_rtl, R.layout.for_you_flow_item_rtl },
			{ R.layout.for_you_header_view_item, R.layout.for_you_header_view_item, R.layout.for_you_header_view_item, R.layout.for_you_header_view_item, R.layout.for_you_header_view_item },
			{ R.layout.full_cover_activity_layout_portrait_rtl, R.layout.full_cover_activity_layout_portrait_rtl, R.layout.full_cover_activity_layout_portrait_rtl, R.layout.full_cover_activity_layout_portrait_rtl, R.layout.full_cover_activity_layout_portrait_rtl },
			{ R.layout.grid_cell_rtl, R.layout.grid_cell_rtl, R.layout.grid_cell_rtl, R.layout.grid_cell_rtl, R.layout.grid_cell_rtl },
			{ R.layout.input_box_rtl, R.layout.input_box_rtl, R.layout.input_box_rtl, R.layout.input_box_rtl, R.layout.input_box_rtl },
			{ R.layout.internal_notification_rtl, R.layout.internal_notification_rtl, R.layout.internal_notification_rtl, R.layout.internal_notification_rtl, R.layout.internal_notification_rtl },
			{ R.layout.list_row_input_box, R.layout.list_row_input_box, R.layout.list_row_input_box, R.layout.list_row_input_box, R.layout.list_row_input_box },
			{ R.layout.list_view_album_playlist_statistics_row_rtl, R.layout.list_view_album_playlist_statistics_row_rtl, R.layout.list_view_album_playlist_statistics_row_rtl, R.layout.list_view_album_playlist_statistics_row_rtl, R.layout.list_view_album_playlist_statistics_row_rtl },
			{ R.layout.list_view_copyright_row_rtl, R.layout.list_view_copyright_row_rtl, R.layout.list_view_copyright_row_rtl, R.layout.list_view_copyright_row_rtl, R.layout.list_view_copyright_row_rtl },
			{ R.layout.list_view_footer_disclaimer_view_rtl, R.layout.list_view_footer_disclaimer_view_rtl, R.layout.list_view_footer_disclaimer_view_rtl, R.layout.list_view_footer_disclaimer_view_rtl, R.layout.list_view_footer_disclaimer_view_rtl },
			{ R.layout.list_view_pull_to_search_filter_header_view_rtl, R.layout.list_view_pull_to_search_filter_header_view_rtl, R.layout.list_view_pull_to_search_filter_header_view_rtl, R.layout.list_view_pull_to_search_filter_header_view_rtl, R.layout.list_view_pull_to_search_filter_header_view_rtl },
			{ R.layout.login_form_view_rtl, R.layout.login_form_view_rtl, R.layout.login_form_view_rtl, R.layout.login_form_view_rtl, R.layout.login_form_view_rtl },
			{ R.layout.main_rtl, R.layout.main_rtl, R.layout.main_rtl, R.layout.main_rtl, R.layout.main_rtl },
			{ R.layout.now_playing_cover_fragment, R.layout.now_playing_cover_fragment, R.layout.now_playing_cover_fragment, R.layout.now_playing_cover_fragment, R.layout.now_playing_cover_fragment },
			{ R.layout.now_playing_cover_item_portrait, R.layout.now_playing_cover_item_portrait, R.layout.now_playing_cover_item_portrait, R.layout.now_playing_cover_item_portrait, R.layout.now_playing_cover_item_portrait },
			{ R.layout.now_playing_portrait_rtl, R.layout.now_playing_portrait_rtl, R.layout.now_playing_portrait_rtl, R.layout.now_playing_portrait_rtl, R.layout.now_playing_portrait_rtl },
			{ R.layout.now_playing_portrait_buttons_rtl, R.layout.now_playing_portrait_buttons_rtl, R.layout.now_playing_portrait_buttons_rtl, R.layout.now_playing_portrait_buttons_rtl, R.layout.now_playing_portrait_buttons_rtl },
			{ R.layout.now_playing_portrait_covers_widget_overlay_rtl, R.layout.now_playing_portrait_covers_widget_overlay_rtl, R.layout.now_playing_portrait_covers_widget_overlay_rtl, R.layout.now_playing_portrait_covers_widget_overlay_rtl, R.layout.now_playing_portrait_covers_widget_overlay_rtl },
			{ R.layout.now_playing_portrait_overlay_top_bar_rtl, R.layout.now_playing_portrait_overlay_top_bar_rtl, R.layout.now_playing_portrait_overlay_top_bar_rtl, R.layout.now_playing_portrait_overlay_top_bar_rtl, R.layout.now_playing_portrait_overlay_top_bar_rtl },
			{ R.layout.offline_track_set_details_header_rtl, R.layout.offline_track_set_details_header_rtl, R.layout.offline_track_set_details_header_rtl, R.layout.offline_track_set_details_header_rtl, R.layout.offline_track_set_details_header_rtl },
			{ R.layout.overflow_menu_row_rtl, R.layout.overflow_menu_row_rtl, R.layout.overflow_menu_row_rtl, R.layout.overflow_menu_row_rtl, R.layout.overflow_menu_row_rtl },
			{ R.layout.relative_layout_genre_details, R.layout.relative_layout_genre_details, R.layout.relative_layout_genre_details, R.layout.relative_layout_genre_details, R.layout.relative_layout_genre_details },
			{ R.layout.relative_layout_shelf_video_cover_rtl, R.layout.relative_layout_shelf_video_cover_rtl, R.layout.relative_layout_shelf_video_cover_rtl, R.layout.relative_layout_shelf_video_cover_rtl, R.layout.relative_layout_shelf_video_cover_rtl },
			{ R.layout.relative_layout_shelf_cover_rtl, R.layout.relative_layout_shelf_cover_rtl, R.layout.relative_layout_shelf_cover_rtl, R.layout.relative_layout_shelf_cover_rtl, R.layout.relative_layout_shelf_cover_rtl },
			{ R.layout.relative_layout_tab_host, R.layout.relative_layout_tab_host, R.layout.relative_layout_tab_host, R.layout.relative_layout_tab_host, R.layout.relative_layout_tab_host },
			{ R.layout.scrub_bar_widget, R.layout.scrub_bar_widget, R.layout.scrub_bar_widget, R.layout.scrub_bar_widget, R.layout.scrub_bar_widget },
			{ R.layout.search_activity_layout_portrait_rtl, R.layout.search_activity_layout_portrait_rtl, R.layout.search_activity_layout_portrait_rtl, R.layout.search_activity_layout_portrait_rtl, R.layout.search_activity_layout_portrait_rtl },
			{ R.layout.search_row_header_view_rtl, R.layout.search_row_header_view_rtl, R.layout.search_row_header_view_rtl, R.layout.search_row_header_view_rtl, R.layout.search_row_header_view_rtl },
			{ R.layout.search_row_more_view, R.layout.search_row_more_view, R.layout.search_row_more_view, R.layout.search_row_more_view, R.layout.search_row_more_view },
			{ R.layout.settings_list_row_section_view_rtl, R.layout.settings_list_row_section_view_rtl, R.layout.settings_list_row_section_view_rtl, R.layout.settings_list_row_section_view_rtl, R.layout.settings_list_row_section_view_rtl },
			{ R.layout.settings_list_row_seek_view_rtl, R.layout.settings_list_row_seek_view_rtl, R.layout.settings_list_row_seek_view_rtl, R.layout.settings_list_row_seek_view_rtl, R.layout.settings_list_row_seek_view_rtl },
			{ R.layout.settings_list_row_toggle_view_rtl, R.layout.settings_list_row_toggle_view_rtl, R.layout.settings_list_row_toggle_view_rtl, R.layout.settings_list_row_toggle_view_rtl, R.layout.settings_list_row_toggle_view_rtl },
			{ R.layout.settings_list_row_with_button_view_rtl, R.layout.settings_list_row_with_button_view_rtl, R.layout.settings_list_row_with_button_view_rtl, R.layout.settings_list_row_with_button_view_rtl, R.layout.settings_list_row_with_button_view_rtl },
			{ R.layout.shelf_covers_view_rtl, R.layout.shelf_covers_view_rtl, R.layout.shelf_covers_view_rtl, R.layout.shelf_covers_view_rtl, R.layout.shelf_covers_view_rtl },
			{ R.layout.shelf_header_rtl, R.layout.shelf_header_rtl, R.layout.shelf_header_rtl, R.layout.shelf_header_rtl, R.layout.shelf_header_rtl },
			{ R.layout.social_network_login_dialog, R.layout.social_network_login_dialog, R.layout.social_network_login_dialog, R.layout.social_network_login_dialog, R.layout.social_network_login_dialog },
			{ R.layout.tab_based_fragment_layout, R.layout.tab_based_fragment_layout, R.layout.tab_based_fragment_layout, R.layout.tab_based_fragment_layout, R.layout.tab_based_fragment_layout },
			{ R.layout.tab_indicator, R.layout.tab_indicator, R.layout.tab_indicator, R.layout.tab_indicator, R.layout.tab_indicator },
			{ R.layout.track_set_details_side_a1, R.layout.track_set_details_side_a1, R.layout.track_set_details_side_a1, R.layout.track_set_details_side_a1, R.layout.track_set_details_side_a1 },
			{ R.layout.track_set_details_side_a2, R.layout.track_set_details_side_a2, R.layout.track_set_details_side_a2, R.layout.track_set_details_side_a2, R.layout.track_set_details_side_a2 },
			{ R.layout.view_pager_fragment, R.layout.view_pager_fragment, R.layout.view_pager_fragment, R.layout.view_pager_fragment, R.layout.view_pager_fragment },
			{ R.layout.web_view_activity_layout_rtl, R.layout.web_view_activity_layout_rtl, R.layout.web_view_activity_layout_rtl, R.layout.web_view_activity_layout_rtl, R.layout.web_view_activity_layout_rtl },
			{ R.layout.wide_banner_view, R.layout.wide_banner_view, R.layout.wide_banner_view, R.layout.wide_banner_view, R.layout.wide_banner_view },
			{ R.layout.wide_banners_multiple_views, R.layout.wide_banners_multiple_views, R.layout.wide_banners_multiple_views, R.layout.wide_banners_multiple_views, R.layout.wide_banners_multiple_views },
			{ R.layout.now_playing_landscape_rtl, R.layout.now_playing_landscape_rtl, R.layout.now_playing_landscape_rtl, R.layout.now_playing_landscape_rtl, R.layout.now_playing_landscape_rtl },
			{ R.layout.about_page_rtl, R.layout.about_page_rtl, R.layout.about_page_rtl, R.layout.about_page_rtl, R.layout.about_page_rtl },
			{ R.layout.list_view_see_all_row_rtl, R.layout.list_view_see_all_row_rtl, R.layout.list_view_see_all_row_rtl, R.layout.list_view_see_all_row_rtl, R.layout.list_view_see_all_row_rtl },
			{ R.layout.list_row_image_and_two_lines_and_progress_medium_rtl, R.layout.list_row_image_and_two_lines_and_progress_medium_rtl, R.layout.list_row_image_and_two_lines_and_progress_medium_rtl, R.layout.list_row_image_and_two_lines_and_progress_medium_rtl, R.layout.list_row_image_and_two_lines_and_progress_medium_rtl },
			{ R.layout.placeholder_view, R.layout.placeholder_view, R.layout.placeholder_view, R.layout.placeholder_view, R.layout.placeholder_view },
			{ R.layout.offline_global_progress_bar, R.layout.offline_global_progress_bar, R.layout.offline_global_progress_bar, R.layout.offline_global_progress_bar, R.layout.offline_global_progress_bar },
			{ R.layout.track_list_row_medium_with_section_rtl, R.layout.track_list_row_medium_with_section_rtl, R.layout.track_list_row_medium_with_section_rtl, R.layout.track_list_row_medium_with_section_rtl, R.layout.track_list_row_medium_with_section_rtl },
			{ R.layout.action_sheet_list_row_subtitle_medium_rtl, R.layout.action_sheet_list_row_subtitle_medium_rtl, R.layout.action_sheet_list_row_subtitle_medium_rtl, R.layout.action_sheet_list_row_subtitle_medium_rtl, R.layout.action_sheet_list_row_subtitle_medium_rtl }
		};

	/**
	 * Names for the five table columns, indexed by mActiveColumn; updateWindowMetrics sets only
	 * indexes 0 to 3. In both tables every row repeats one resource across all five columns, so
	 * the chosen column currently changes this reported name but not the layout returned.
	 */
	public static final String[] SCREEN_CONFIGURATIONS =
		{
			"small_width", "medium_width", "large_width", "extra_width", "extra_extra_width"
		};

	/**
	 * A reused buffer that getMetrics overwrites on each updateWindowMetrics call. Only
	 * widthPixels and densityDpi are read from it.
	 */
	private final DisplayMetrics mMetrics = new DisplayMetrics();

	/**
	 * Column index into the active table and SCREEN_CONFIGURATIONS. It stays 0 until
	 * updateWindowMetrics runs, after which it is 0, 1, 2 or 3.
	 */
	private int mActiveColumn = 0;

	/**
	 * Assigned only alongside mActiveLayouts in updateLanguage, so isRTL always agrees with the
	 * table that inflate and getLayout read.
	 */
	private boolean mRTL = false;

	// Init to LTR
	private int[][] mActiveLayouts = LAYOUTS;

	/**
	 * Obtain AndroidLayoutLoader instance
	 *
	 * @return AndroidLayoutLoader instance
	 */
	public static AndroidLayoutLoader getInstance() {
		// Static fields initialize in textual order, so mSelf is built before LAYOUTS and
		// RTL_LAYOUTS are assigned. Its mActiveLayouts therefore starts as null, and inflate or
		// getLayout throw NullPointerException until updateWindowMetrics or updateLanguage has run
		// once. Every caller shares this one instance and its state.
		return mSelf;
	}

	/**
	 * Update Android window metrics information
	 *
	 * @param wm WindowManager instance
	 */
	public final void updateWindowMetrics(final WindowManager wm) {
		// Fills the shared mMetrics from the default display. Calling again after the width in
		// pixels changes, for example after a rotation, can select a different column.
		wm.getDefaultDisplay().getMetrics(mMetrics);

		// Based on screen density (dpi) and screen width (pixels)
		final float screenWidth = ((float)mMetrics.widthPixels * 2.54f) / mMetrics.densityDpi;

		// screenWidth is in centimetres: pixels divided by dots per inch gives inches, times 2.54.
		// For example, 1080 px at 420 dpi gives 2743.2 / 420 ≈ 6.53 cm, column 1. 720 px at 320
		// dpi gives ≈ 5.72 cm, column 0; 800 px at 160 dpi gives 12.7 cm, column 2; 1600 px at 240
		// dpi gives ≈ 16.93 cm, column 3. A densityDpi of 0 yields Infinity or NaN, which fails
		// every test and lands in column 3.
		if (screenWidth < SMALL_SCREEN_SIZE_IN_CM) {
			// Portable
			mActiveColumn = 0;
		} else if (	(screenWidth >= SMALL_SCREEN_SIZE_IN_CM) &&
					(screenWidth <= MEDIUM_SCREEN_SIZE_IN_CM)) {
			// Smartphone
			mActiveColumn = 1;
		} else if (	(screenWidth >= MEDIUM_SCREEN_SIZE_IN_CM) &&
					(screenWidth <= LARGE_SCREEN_SIZE_IN_CM)) {
			// Small tablet
			mActiveColumn = 2;
		} else {
			// Large tablet
			mActiveColumn = 3;
		}

		// Configure layouts for RTL languages
		updateLanguage();
	}

	/**
	 * Update language configuration
	 */
	public final void updateLanguage() {
		// The default locale is read on every call, so a later change to it takes effect only when
		// updateLanguage or updateWindowMetrics runs again.
		final Locale locale = Locale.getDefault();
		// Only the language part is compared; region and variant are ignored, so ar-EG and ar-SA
		// both select the right-to-left table.
		final String language = locale.getLanguage();

		// Check language to determine if is RTL or LTR
		if (language.equals(LANGUAGE_ARABIC1) ||
			language.equals(LANGUAGE_ARABIC2)) {
			// The flag and the table are set in the same branch so that isRTL and the inflated
			// layouts stay consistent.
			mRTL = true;
			// mActiveColumn is left as it is, so switching direction changes only which table the
			// same column is read from.
			mActiveLayouts = RTL_LAYOUTS;
		} else {
			// Any language other than the two Arabic codes, English included, falls back to
			// left-to-right.
			mRTL = false;
			// This also replaces the null table the singleton starts with, which is why one update
			// has to come before the first lookup.
			mActiveLayouts = LAYOUTS;
		}
	}

	/**
	 * Inflate layout with LTR/RTL configuration through reference id
	 *
	 * @param context Context instance
	 * @param layoutId Layout id
	 * @return Inflated view
	 */
	public final View inflate(final Context context, final int layoutId) {
		// Reads mActiveLayouts[layoutId][mActiveColumn] and inflates it with no parent view, so
		// the root element's layout_ attributes have no parent to apply to until the caller
		// attaches the view. Ids of 79 or more return null instead of throwing. A negative id
		// passes the check and the array access throws ArrayIndexOutOfBoundsException. For
		// example, with right-to-left active and column 1, GRID_CELL reads RTL_LAYOUTS[30][1],
		// grid_cell_rtl.
		return (layoutId < mActiveLayouts.length) ? LayoutInflater.from(context).inflate(mActiveLayouts[layoutId][mActiveColumn], null) : null;
	}

	/**
	 * Obtain layout reference id with LTR/RTL configuration through reference id
	 *
	 * @param layoutId Layout id
	 * @return Obtained layout reference id
	 */
	public final int getLayout(final int layoutId) {
		// Does the same lookup as inflate without inflating, for callers that need the resource id
		// itself. Ids of 79 or more give 0, which is never a valid Android resource id, so callers
		// can test for it. A negative id throws, as in inflate.
		return (layoutId >= mActiveLayouts.length) ? 0 : mActiveLayouts[layoutId][mActiveColumn];
	}

	/**
	 * Check if RTL is turned on
	 *
	 * @return True if it is RTL. False otherwise.
	 */
	public final boolean isRTL() {
		// Reflects the most recent updateLanguage call and is false until one happens.
		return mRTL;
	}

	/**
	 * Obtain active screen configuration
	 *
	 * @return Active screen configuration
	 */
	public final String getActiveScreenConfiguration() {
		// Returns "small_width" until updateWindowMetrics runs. For example, a display about 6.53
		// cm wide maps to column 1 and returns "medium_width".
		return SCREEN_CONFIGURATIONS[mActiveColumn];
	}

}
