package analytics;

/** The engine's short event names and the names that event-editing rules use for them. */
public final class EventNameAliases {
    public static final String[] SOURCE_NAMES = {"_s", "_e", "_vs", "_cmp", "_ai"};
    public static final String[] TARGET_NAMES =
            {"session_start", "user_engagement", "screen_view", "campaign_details", "app_install"};

    private EventNameAliases() {
    }
}
