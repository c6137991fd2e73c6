package com.torvania.vod.utils;

import com.ralnevan.core.util.ApmConversionsUtil;

/** The app's name for the conversions of {@link ApmConversionsUtil}. */
public class ConversionsUtil extends ApmConversionsUtil {
}
