package com.symenix.android.event.schedule.config;

import com.symenix.android.sports.config.SportsFeedListConfig;

/**
 * Settings of the event schedule list (R.raw.fragment_event_feed_list_config): the feed list
 * settings and nested filter classes of SportsFeedListConfig, with the list type from BaseConfig
 * (getType).
 */
public class ScheduleFeedListFragmentConfig extends SportsFeedListConfig {
}
