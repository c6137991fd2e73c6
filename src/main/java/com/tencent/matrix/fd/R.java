package com.tencent.matrix.fd;

/**
 * Resource identifiers of this package, with the nested styleable holder.
 * It maps style attribute identifiers from the common APM resources onto this package's constants.
 */
public final class R {

    public static final class styleable {
    
        public static final int[] Toolbar = com.ralnevan.common.R.styleable.Toolbar;
        public static final int Toolbar_android_gravity = com.ralnevan.common.R.styleable.Toolbar_android_gravity;
        public static final int Toolbar_android_minHeight = com.ralnevan.common.R.styleable.Toolbar_android_minHeight;
        public static final int Toolbar_buttonGravity = com.ralnevan.common.R.styleable.Toolbar_buttonGravity;
        public static final int Toolbar_collapseContentDescription = com.ralnevan.common.R.styleable.Toolbar_collapseContentDescription;
        public static final int Toolbar_collapseIcon = com.ralnevan.common.R.styleable.Toolbar_collapseIcon;
    
        public static final int AppCompatTheme_selectableItemBackgroundBorderless = com.ralnevan.common.R.styleable.AppCompatTheme_selectableItemBackgroundBorderless;
        public static final int AppCompatTheme_spinnerDropDownItemStyle = com.ralnevan.common.R.styleable.AppCompatTheme_spinnerDropDownItemStyle;
        public static final int AppCompatTheme_spinnerStyle = com.ralnevan.common.R.styleable.AppCompatTheme_spinnerStyle;
        public static final int AppCompatTheme_switchStyle = com.ralnevan.common.R.styleable.AppCompatTheme_switchStyle;
        public static final int AppCompatTheme_textAppearanceLargePopupMenu = com.ralnevan.common.R.styleable.AppCompatTheme_textAppearanceLargePopupMenu;
        public static final int AppCompatTheme_textAppearanceListItem = com.ralnevan.common.R.styleable.AppCompatTheme_textAppearanceListItem;
        public static final int AppCompatTheme_textAppearanceListItemSecondary = com.ralnevan.common.R.styleable.AppCompatTheme_textAppearanceListItemSecondary;
        public static final int AppCompatTheme_textAppearanceListItemSmall = com.ralnevan.common.R.styleable.AppCompatTheme_textAppearanceListItemSmall;
        public static final int AppCompatTheme_textAppearancePopupMenuHeader = com.ralnevan.common.R.styleable.AppCompatTheme_textAppearancePopupMenuHeader;
        public static final int AppCompatTheme_textAppearanceSearchResultSubtitle = com.ralnevan.common.R.styleable.AppCompatTheme_textAppearanceSearchResultSubtitle;
        public static final int AppCompatTheme_textAppearanceSearchResultTitle = com.ralnevan.common.R.styleable.AppCompatTheme_textAppearanceSearchResultTitle;
        public static final int AppCompatTheme_textAppearanceSmallPopupMenu = com.ralnevan.common.R.styleable.AppCompatTheme_textAppearanceSmallPopupMenu;
        public static final int AppCompatTheme_textColorAlertDialogListItem = com.ralnevan.common.R.styleable.AppCompatTheme_textColorAlertDialogListItem;
        public static final int AppCompatTheme_textColorSearchUrl = com.ralnevan.common.R.styleable.AppCompatTheme_textColorSearchUrl;
        public static final int AppCompatTheme_toolbarNavigationButtonStyle = com.ralnevan.common.R.styleable.AppCompatTheme_toolbarNavigationButtonStyle;
        public static final int AppCompatTheme_toolbarStyle = com.ralnevan.common.R.styleable.AppCompatTheme_toolbarStyle;
        public static final int AppCompatTheme_tooltipForegroundColor = com.ralnevan.common.R.styleable.AppCompatTheme_tooltipForegroundColor;
        public static final int AppCompatTheme_tooltipFrameBackground = com.ralnevan.common.R.styleable.AppCompatTheme_tooltipFrameBackground;
        public static final int AppCompatTheme_windowActionBar = com.ralnevan.common.R.styleable.AppCompatTheme_windowActionBar;
        public static final int AppCompatTheme_windowActionBarOverlay = com.ralnevan.common.R.styleable.AppCompatTheme_windowActionBarOverlay;
        public static final int AppCompatTheme_windowActionModeOverlay = com.ralnevan.common.R.styleable.AppCompatTheme_windowActionModeOverlay;
        public static final int AppCompatTheme_windowFixedHeightMajor = com.ralnevan.common.R.styleable.AppCompatTheme_windowFixedHeightMajor;
        public static final int AppCompatTheme_windowFixedHeightMinor = com.ralnevan.common.R.styleable.AppCompatTheme_windowFixedHeightMinor;
        public static final int AppCompatTheme_windowFixedWidthMajor = com.ralnevan.common.R.styleable.AppCompatTheme_windowFixedWidthMajor;
        public static final int AppCompatTheme_windowFixedWidthMinor = com.ralnevan.common.R.styleable.AppCompatTheme_windowFixedWidthMinor;
        public static final int AppCompatTheme_windowMinWidthMajor = com.ralnevan.common.R.styleable.AppCompatTheme_windowMinWidthMajor;
        public static final int AppCompatTheme_windowMinWidthMinor = com.ralnevan.common.R.styleable.AppCompatTheme_windowMinWidthMinor;
        public static final int AppCompatTheme_windowNoTitle = com.ralnevan.common.R.styleable.AppCompatTheme_windowNoTitle;
    
        public static final int[] ButtonBarLayout = com.ralnevan.common.R.styleable.ButtonBarLayout;
        public static final int ButtonBarLayout_allowStacking = com.ralnevan.common.R.styleable.ButtonBarLayout_allowStacking;
    
        public static final int[] ColorStateListItem = com.ralnevan.common.R.styleable.ColorStateListItem;
        public static final int ColorStateListItem_android_color = com.ralnevan.common.R.styleable.ColorStateListItem_android_color;
        public static final int ColorStateListItem_android_alpha = com.ralnevan.common.R.styleable.ColorStateListItem_android_alpha;
        public static final int ColorStateListItem_alpha = com.ralnevan.common.R.styleable.ColorStateListItem_alpha;
    
        public static final int[] CompoundButton = com.ralnevan.common.R.styleable.CompoundButton;
        public static final int CompoundButton_android_button = com.ralnevan.common.R.styleable.CompoundButton_android_button;
        public static final int CompoundButton_buttonTint = com.ralnevan.common.R.styleable.CompoundButton_buttonTint;
        public static final int CompoundButton_buttonTintMode = com.ralnevan.common.R.styleable.CompoundButton_buttonTintMode;
    
        public static final int[] DrawerArrowToggle = com.ralnevan.common.R.styleable.DrawerArrowToggle;
        public static final int DrawerArrowToggle_arrowHeadLength = com.ralnevan.common.R.styleable.DrawerArrowToggle_arrowHeadLength;
        public static final int DrawerArrowToggle_arrowShaftLength = com.ralnevan.common.R.styleable.DrawerArrowToggle_arrowShaftLength;
        public static final int DrawerArrowToggle_barLength = com.ralnevan.common.R.styleable.DrawerArrowToggle_barLength;
        public static final int DrawerArrowToggle_color = com.ralnevan.common.R.styleable.DrawerArrowToggle_color;
        public static final int DrawerArrowToggle_drawableSize = com.ralnevan.common.R.styleable.DrawerArrowToggle_drawableSize;
        public static final int DrawerArrowToggle_gapBetweenBars = com.ralnevan.common.R.styleable.DrawerArrowToggle_gapBetweenBars;
        public static final int DrawerArrowToggle_spinBars = com.ralnevan.common.R.styleable.DrawerArrowToggle_spinBars;
        public static final int DrawerArrowToggle_thickness = com.ralnevan.common.R.styleable.DrawerArrowToggle_thickness;
    
        public static final int[] FontFamily = com.ralnevan.common.R.styleable.FontFamily;
        public static final int FontFamily_fontProviderAuthority = com.ralnevan.common.R.styleable.FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts = com.ralnevan.common.R.styleable.FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy = com.ralnevan.common.R.styleable.FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout = com.ralnevan.common.R.styleable.FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage = com.ralnevan.common.R.styleable.FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery = com.ralnevan.common.R.styleable.FontFamily_fontProviderQuery;
    
        public static final int[] FontFamilyFont = com.ralnevan.common.R.styleable.FontFamilyFont;
        public static final int FontFamilyFont_font = com.ralnevan.common.R.styleable.FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle = com.ralnevan.common.R.styleable.FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontWeight = com.ralnevan.common.R.styleable.FontFamilyFont_fontWeight;
    
        public static final int[] LinearLayoutCompat = com.ralnevan.common.R.styleable.LinearLayoutCompat;
        public static final int LinearLayoutCompat_android_gravity = com.ralnevan.common.R.styleable.LinearLayoutCompat_android_gravity;
        public static final int LinearLayoutCompat_android_orientation = com.ralnevan.common.R.styleable.LinearLayoutCompat_android_orientation;
        public static final int LinearLayoutCompat_android_baselineAligned = com.ralnevan.common.R.styleable.LinearLayoutCompat_android_baselineAligned;
        public static final int LinearLayoutCompat_android_baselineAlignedChildIndex = com.ralnevan.common.R.styleable.LinearLayoutCompat_android_baselineAlignedChildIndex;
        public static final int LinearLayoutCompat_android_weightSum = com.ralnevan.common.R.styleable.LinearLayoutCompat_android_weightSum;
        public static final int LinearLayoutCompat_divider = com.ralnevan.common.R.styleable.LinearLayoutCompat_divider;
        public static final int LinearLayoutCompat_measureWithLargestChild = com.ralnevan.common.R.styleable.LinearLayoutCompat_measureWithLargestChild;
        public static final int LinearLayoutCompat_dividerPadding = com.ralnevan.common.R.styleable.LinearLayoutCompat_dividerPadding;
        public static final int LinearLayoutCompat_showDividers = com.ralnevan.common.R.styleable.LinearLayoutCompat_showDividers;
        public static final int[] LinearLayoutCompat_Layout = com.ralnevan.common.R.styleable.LinearLayoutCompat_Layout;
        public static final int LinearLayoutCompat_Layout_android_layout_gravity = com.ralnevan.common.R.styleable.LinearLayoutCompat_Layout_android_layout_gravity;
        public static final int LinearLayoutCompat_Layout_android_layout_height = com.ralnevan.common.R.styleable.LinearLayoutCompat_Layout_android_layout_height;
        public static final int LinearLayoutCompat_Layout_android_layout_weight = com.ralnevan.common.R.styleable.LinearLayoutCompat_Layout_android_layout_weight;
        public static final int LinearLayoutCompat_Layout_android_layout_width = com.ralnevan.common.R.styleable.LinearLayoutCompat_Layout_android_layout_width;
    
        public static final int[] ListPopupWindow = com.ralnevan.common.R.styleable.ListPopupWindow;
        public static final int ListPopupWindow_android_dropDownHorizontalOffset = com.ralnevan.common.R.styleable.ListPopupWindow_android_dropDownHorizontalOffset;
        public static final int ListPopupWindow_android_dropDownVerticalOffset = com.ralnevan.common.R.styleable.ListPopupWindow_android_dropDownVerticalOffset;
    
        public static final int[] MenuGroup = com.ralnevan.common.R.styleable.MenuGroup;
        public static final int MenuGroup_android_enabled = com.ralnevan.common.R.styleable.MenuGroup_android_enabled;
        public static final int MenuGroup_android_id = com.ralnevan.common.R.styleable.MenuGroup_android_id;
        public static final int MenuGroup_android_menuCategory = com.ralnevan.common.R.styleable.MenuGroup_android_menuCategory;
        public static final int MenuGroup_android_orderInCategory = com.ralnevan.common.R.styleable.MenuGroup_android_orderInCategory;
        public static final int MenuGroup_android_checkableBehavior = com.ralnevan.common.R.styleable.MenuGroup_android_checkableBehavior;
        public static final int MenuGroup_android_visible = com.ralnevan.common.R.styleable.MenuGroup_android_visible;
    
        public static final int[] MenuItem = com.ralnevan.common.R.styleable.MenuItem;
        public static final int MenuItem_android_icon = com.ralnevan.common.R.styleable.MenuItem_android_icon;
        public static final int MenuItem_android_id = com.ralnevan.common.R.styleable.MenuItem_android_id;
        public static final int MenuItem_android_menuCategory = com.ralnevan.common.R.styleable.MenuItem_android_menuCategory;
        public static final int MenuItem_android_orderInCategory = com.ralnevan.common.R.styleable.MenuItem_android_orderInCategory;
        public static final int MenuItem_android_title = com.ralnevan.common.R.styleable.MenuItem_android_title;
        public static final int MenuItem_android_titleCondensed = com.ralnevan.common.R.styleable.MenuItem_android_titleCondensed;
        public static final int MenuItem_android_alphabeticShortcut = com.ralnevan.common.R.styleable.MenuItem_android_alphabeticShortcut;
        public static final int MenuItem_android_numericShortcut = com.ralnevan.common.R.styleable.MenuItem_android_numericShortcut;
        public static final int MenuItem_android_checkable = com.ralnevan.common.R.styleable.MenuItem_android_checkable;
        public static final int MenuItem_android_checked = com.ralnevan.common.R.styleable.MenuItem_android_checked;
        public static final int MenuItem_android_visible = com.ralnevan.common.R.styleable.MenuItem_android_visible;
        public static final int MenuItem_android_enabled = com.ralnevan.common.R.styleable.MenuItem_android_enabled;
        public static final int MenuItem_showAsAction = com.ralnevan.common.R.styleable.MenuItem_showAsAction;
        public static final int MenuItem_android_onClick = com.ralnevan.common.R.styleable.MenuItem_android_onClick;
        public static final int MenuItem_actionLayout = com.ralnevan.common.R.styleable.MenuItem_actionLayout;
        public static final int MenuItem_actionViewClass = com.ralnevan.common.R.styleable.MenuItem_actionViewClass;
        public static final int MenuItem_actionProviderClass = com.ralnevan.common.R.styleable.MenuItem_actionProviderClass;
        public static final int MenuItem_alphabeticModifiers = com.ralnevan.common.R.styleable.MenuItem_alphabeticModifiers;
        public static final int MenuItem_contentDescription = com.ralnevan.common.R.styleable.MenuItem_contentDescription;
        public static final int MenuItem_iconTint = com.ralnevan.common.R.styleable.MenuItem_iconTint;
        public static final int MenuItem_iconTintMode = com.ralnevan.common.R.styleable.MenuItem_iconTintMode;
        public static final int MenuItem_numericModifiers = com.ralnevan.common.R.styleable.MenuItem_numericModifiers;
        public static final int MenuItem_tooltipText = com.ralnevan.common.R.styleable.MenuItem_tooltipText;
    
        public static final int[] MenuView = com.ralnevan.common.R.styleable.MenuView;
        public static final int MenuView_android_itemBackground = com.ralnevan.common.R.styleable.MenuView_android_itemBackground;
        public static final int MenuView_android_itemIconDisabledAlpha = com.ralnevan.common.R.styleable.MenuView_android_itemIconDisabledAlpha;
        public static final int MenuView_android_horizontalDivider = com.ralnevan.common.R.styleable.MenuView_android_horizontalDivider;
        public static final int MenuView_android_verticalDivider = com.ralnevan.common.R.styleable.MenuView_android_verticalDivider;
        public static final int MenuView_android_headerBackground = com.ralnevan.common.R.styleable.MenuView_android_headerBackground;
        public static final int MenuView_android_itemTextAppearance = com.ralnevan.common.R.styleable.MenuView_android_itemTextAppearance;
        public static final int MenuView_android_windowAnimationStyle = com.ralnevan.common.R.styleable.MenuView_android_windowAnimationStyle;
        public static final int MenuView_preserveIconSpacing = com.ralnevan.common.R.styleable.MenuView_preserveIconSpacing;
        public static final int MenuView_subMenuArrow = com.ralnevan.common.R.styleable.MenuView_subMenuArrow;
    
        public static final int[] PopupWindow = com.ralnevan.common.R.styleable.PopupWindow;
        public static final int PopupWindow_android_popupBackground = com.ralnevan.common.R.styleable.PopupWindow_android_popupBackground;
        public static final int PopupWindow_android_popupAnimationStyle = com.ralnevan.common.R.styleable.PopupWindow_android_popupAnimationStyle;
        public static final int PopupWindow_overlapAnchor = com.ralnevan.common.R.styleable.PopupWindow_overlapAnchor;
    
        public static final int[] PopupWindowBackgroundState = com.ralnevan.common.R.styleable.PopupWindowBackgroundState;
        public static final int PopupWindowBackgroundState_state_above_anchor = com.ralnevan.common.R.styleable.PopupWindowBackgroundState_state_above_anchor;
    
        public static final int[] RecycleListView = com.ralnevan.common.R.styleable.RecycleListView;
        public static final int RecycleListView_paddingBottomNoButtons = com.ralnevan.common.R.styleable.RecycleListView_paddingBottomNoButtons;
        public static final int RecycleListView_paddingTopNoTitle = com.ralnevan.common.R.styleable.RecycleListView_paddingTopNoTitle;
    
        public static final int[] SearchView = com.ralnevan.common.R.styleable.SearchView;
        public static final int SearchView_android_focusable = com.ralnevan.common.R.styleable.SearchView_android_focusable;
        public static final int SearchView_android_maxWidth = com.ralnevan.common.R.styleable.SearchView_android_maxWidth;
        public static final int SearchView_android_inputType = com.ralnevan.common.R.styleable.SearchView_android_inputType;
        public static final int SearchView_android_imeOptions = com.ralnevan.common.R.styleable.SearchView_android_imeOptions;
        public static final int SearchView_layout = com.ralnevan.common.R.styleable.SearchView_layout;
        public static final int SearchView_iconifiedByDefault = com.ralnevan.common.R.styleable.SearchView_iconifiedByDefault;
        public static final int SearchView_queryHint = com.ralnevan.common.R.styleable.SearchView_queryHint;
        public static final int SearchView_closeIcon = com.ralnevan.common.R.styleable.SearchView_closeIcon;
        public static final int SearchView_goIcon = com.ralnevan.common.R.styleable.SearchView_goIcon;
        public static final int SearchView_searchIcon = com.ralnevan.common.R.styleable.SearchView_searchIcon;
        public static final int SearchView_searchHintIcon = com.ralnevan.common.R.styleable.SearchView_searchHintIcon;
        public static final int SearchView_voiceIcon = com.ralnevan.common.R.styleable.SearchView_voiceIcon;
        public static final int SearchView_commitIcon = com.ralnevan.common.R.styleable.SearchView_commitIcon;
        public static final int SearchView_suggestionRowLayout = com.ralnevan.common.R.styleable.SearchView_suggestionRowLayout;
        public static final int SearchView_queryBackground = com.ralnevan.common.R.styleable.SearchView_queryBackground;
        public static final int SearchView_submitBackground = com.ralnevan.common.R.styleable.SearchView_submitBackground;
        public static final int SearchView_defaultQueryHint = com.ralnevan.common.R.styleable.SearchView_defaultQueryHint;
    
        public static final int[] Spinner = com.ralnevan.common.R.styleable.Spinner;
        public static final int Spinner_android_entries = com.ralnevan.common.R.styleable.Spinner_android_entries;
        public static final int Spinner_android_popupBackground = com.ralnevan.common.R.styleable.Spinner_android_popupBackground;
        public static final int Spinner_android_prompt = com.ralnevan.common.R.styleable.Spinner_android_prompt;
        public static final int Spinner_android_dropDownWidth = com.ralnevan.common.R.styleable.Spinner_android_dropDownWidth;
        public static final int Spinner_popupTheme = com.ralnevan.common.R.styleable.Spinner_popupTheme;
    
        public static final int[] SwitchCompat = com.ralnevan.common.R.styleable.SwitchCompat;
        public static final int SwitchCompat_android_textOn = com.ralnevan.common.R.styleable.SwitchCompat_android_textOn;
        public static final int SwitchCompat_android_textOff = com.ralnevan.common.R.styleable.SwitchCompat_android_textOff;
        public static final int SwitchCompat_android_thumb = com.ralnevan.common.R.styleable.SwitchCompat_android_thumb;
        public static final int SwitchCompat_showText = com.ralnevan.common.R.styleable.SwitchCompat_showText;
        public static final int SwitchCompat_splitTrack = com.ralnevan.common.R.styleable.SwitchCompat_splitTrack;
        public static final int SwitchCompat_switchMinWidth = com.ralnevan.common.R.styleable.SwitchCompat_switchMinWidth;
        public static final int SwitchCompat_switchPadding = com.ralnevan.common.R.styleable.SwitchCompat_switchPadding;
        public static final int SwitchCompat_switchTextAppearance = com.ralnevan.common.R.styleable.SwitchCompat_switchTextAppearance;
        public static final int SwitchCompat_thumbTextPadding = com.ralnevan.common.R.styleable.SwitchCompat_thumbTextPadding;
        public static final int SwitchCompat_thumbTint = com.ralnevan.common.R.styleable.SwitchCompat_thumbTint;
        public static final int SwitchCompat_thumbTintMode = com.ralnevan.common.R.styleable.SwitchCompat_thumbTintMode;
        public static final int SwitchCompat_track = com.ralnevan.common.R.styleable.SwitchCompat_track;
        public static final int SwitchCompat_trackTint = com.ralnevan.common.R.styleable.SwitchCompat_trackTint;
        public static final int SwitchCompat_trackTintMode = com.ralnevan.common.R.styleable.SwitchCompat_trackTintMode;
    
        public static final int[] TextAppearance = com.ralnevan.common.R.styleable.TextAppearance;
        public static final int TextAppearance_android_textSize = com.ralnevan.common.R.styleable.TextAppearance_android_textSize;
        public static final int TextAppearance_android_typeface = com.ralnevan.common.R.styleable.TextAppearance_android_typeface;
        public static final int TextAppearance_android_textStyle = com.ralnevan.common.R.styleable.TextAppearance_android_textStyle;
        public static final int TextAppearance_textAllCaps = com.ralnevan.common.R.styleable.TextAppearance_textAllCaps;
        public static final int TextAppearance_android_textColor = com.ralnevan.common.R.styleable.TextAppearance_android_textColor;
        public static final int TextAppearance_android_textColorHint = com.ralnevan.common.R.styleable.TextAppearance_android_textColorHint;
        public static final int TextAppearance_android_textColorLink = com.ralnevan.common.R.styleable.TextAppearance_android_textColorLink;
        public static final int TextAppearance_android_shadowColor = com.ralnevan.common.R.styleable.TextAppearance_android_shadowColor;
        public static final int TextAppearance_android_shadowDx = com.ralnevan.common.R.styleable.TextAppearance_android_shadowDx;
        public static final int TextAppearance_android_shadowDy = com.ralnevan.common.R.styleable.TextAppearance_android_shadowDy;
        public static final int TextAppearance_android_shadowRadius = com.ralnevan.common.R.styleable.TextAppearance_android_shadowRadius;
        public static final int TextAppearance_fontFamily = com.ralnevan.common.R.styleable.TextAppearance_fontFamily;
        public static final int TextAppearance_android_fontFamily = com.ralnevan.common.R.styleable.TextAppearance_android_fontFamily;
    }
}
