/*
 * Gathers the JSON key names for contests, seasons, prizes, tournaments, brackets, groups and
 * group stages, users, the leaderboard and profiles, plus an error text and two push-token keys.
 * Each value is the exact field name compared against the JSON, so a constant can be renamed
 * freely, but changing its value changes which field is read. Several groups share the same
 * literal, such as "id", "name", "points", "start" and "image". The prefix of the constant, not
 * its string, shows which object a key belongs to.
 */
package at.jalbelix.scbracket.util;

/**
 * Contains all the String constants describing the JSON content
 */
public class JSONConstants {
    /**
     * The contest and season keys use the same strings except for their id keys; seasons also have
     * start and end.
     */
    public static final String CONTEST_ACTIVE = "active";
    public static final String CONTEST_DESCRIPTION = "description";
    /**
     * Contests and seasons use prefixed id keys ("id_contest", "id_season"), while tournaments,
     * brackets, groups and users all use plain "id".
     */
    public static final String CONTEST_ID = "id_contest";
    public static final String CONTEST_IMAGE = "image";
    public static final String CONTEST_NAME = "name";
    public static final String CONTEST_OBJECTS = "objects";
    public static final String CONTEST_TOURNAMENTS = "tournaments";
    public static final String CONTEST_URL = "url";

    public static final String SEASON_ACTIVE = "active";
    public static final String SEASON_DESCRIPTION = "description";
    public static final String SEASON_END = "end";
    public static final String SEASON_ID = "id_season";
    public static final String SEASON_IMAGE = "image";
    public static final String SEASON_NAME = "name";
    public static final String SEASON_OBJECTS = "objects";
    public static final String SEASON_START = "start";
    public static final String SEASON_TOURNAMENTS = "tournaments";
    public static final String SEASON_URL = "url";

    public static final String PRIZES = "prizes";
    public static final String PRIZES_RANK = "rank";
    public static final String PRIZES_NAME = "name";
    public static final String PRIZES_SPONSOR = "sponsor";
    public static final String PRIZES_IMAGE = "image";
    public static final String PRIZES_DESCRIPTION = "description";
    public static final String PRIZES_WINNER = "winner";
    public static final String PRIZES_URL = "url";

    /**
     * The same "id" string as BRACKET_ID, GROUP_ID and USERS_ID, so it only tells objects apart
     * within one JSON object.
     */
    public static final String TOURNAMENT_ID = "id";
    public static final String TOURNAMENT_NAME = "name";
    public static final String TOURNAMENT_WEIGHT = "weight"; // own usage
    public static final String TOURNAMENT_DOUBLE_ELIMINATION = "double_elimination";
    public static final String TOURNAMENT_START = "start";
    /**
     * Has the same string as GROUPSTAGES_START_IN_MS.
     */
    public static final String TOURNAMENT_START_IN_MS = "start_in_ms"; // own usage
    public static final String TOURNAMENT_IMAGE = "image";
    public static final String TOURNAMENT_IMAGE_SMALL = "image_small";
    public static final String TOURNAMENT_IS_OPEN = "is_open";
    public static final String TOURNAMENT_DESC = "description";
    /**
     * Maps to "stream_url", not the plain "url" that contests, seasons and prizes use.
     */
    public static final String TOURNAMENT_URL = "stream_url";
    public static final String TOURNAMENT_PARTICIPANTS = "participants";
    public static final String TOURNAMENT_GAME_TYPE = "game_type";
    public static final String TOURNAMENT_ROUNDS = "rounds";
    public static final String TOURNAMENT_BRACKETS_WINNER = "brackets_winner";
    /**
     * The string is compared character for character with the JSON key, so it must stay
     * "brackets_looser" as written.
     */
    public static final String TOURNAMENT_BRACKETS_LOOSER = "brackets_looser";
    public static final String TOURNAMENT_LIVE_PICKING = "live_picking";

    public static final String BRACKET_ID = "id";
    public static final String BRACKET_WINNER = "winner";
    public static final String BRACKET_PLAYER_1 = "player1";
    public static final String BRACKET_PLAYER_1_GUESSED = "player1_guessed";
    public static final String BRACKET_PLAYER_2 = "player2";
    public static final String BRACKET_PLAYER_2_GUESSED = "player2_guessed";
    /**
     * The constant name is singular but the key is the plural "matchresults".
     */
    public static final String BRACKET_MATCHRESULT = "matchresults";
    public static final String BRACKET_POINTS = "points";
    public static final String BRACKET_PICK = "pick";
    public static final String BRACKET_STAGE = "stage";
    public static final String BRACKET_IS_WINNER_BRACKET = "is_winner_bracket";
    /**
     * Unlike most multi-word keys here, "roundof" and "bestof" (below) have no underscore.
     */
    public static final String BRACKET_ROUND_OF = "roundof";
    public static final String BRACKET_IS_GROUPSTAGE = "is_groupstage";
    public static final String BRACKET_POSITION = "position";
    public static final String BRACKET_IS_START_BRACKET = "is_start_bracket";
    public static final String BRACKET_BEST_OF = "bestof";


    /**
     * The same "game_type" string as TOURNAMENT_GAME_TYPE.
     */
    public static final String GAME_TYPE = "game_type";
    /**
     * The GROUP_ keys are split into this block and the later one that starts with GROUP_POINTS.
     */
    public static final String GROUP_IS_BRACKET = "is_bracket";
    public static final String GROUP_WINNERS = "winners";
    public static final String GROUP_ID_TOURNAMENT = "id_tournament";
    /**
     * GROUP_STAGE and GROUPSTAGES_STAGE both map to "stage".
     */
    public static final String GROUP_STAGE = "stage";

    /**
     * A singular constant name holding the plural key "groupstages"; the GROUPSTAGE_ and
     * GROUPSTAGES_ prefixes below are both in use.
     */
    public static final String GROUPSTAGE = "groupstages";
    public static final String GROUPSTAGES_STAGE = "stage";
    public static final String GROUPSTAGES_LABEL = "label";
    public static final String GROUPSTAGES_START = "start";
    public static final String GROUPSTAGES_IS_OPEN = "is_open";
    public static final String GROUPSTAGES_STAGE_TYPE = "stage_type";

    public static final String GROUPSTAGE_GROUPS = "groups";
    public static final String GROUPSTAGES_START_IN_MS = "start_in_ms"; // own usage

    public static final String GROUP_POINTS = "points";
    public static final String GROUP_GROUP = "group";
    public static final String GROUP_BRACKETS = "brackets";
    public static final String GROUP_ID = "id";
    public static final String GROUP_PLAYERS = "players";
    /**
     * "pickedPlayers" and "maxPickCount" are camelCase, while most other keys are snake_case.
     */
    public static final String GROUP_PICKS = "pickedPlayers";
    public static final String GROUP_MAX_PICK_COUNT = "maxPickCount";

    /**
     * User.updateFromJSON reads this with getInt and compares it with the id given to
     * User.initialize.
     */
    public static final String USERS_ID = "id";
    public static final String USERS_USERNAME = "username";
    public static final String USERS_ID_GOOGLE = "id_google";
    public static final String USERS_EMAIL = "email";
    /**
     * Read as a long by User.updateFromJSON.
     */
    public static final String USERS_POINTS = "points";
    public static final String USERS_ID_FACEBOOK = "id_facebook";
    /**
     * Parsed by Timestamp.valueOf in User.updateFromJSON, so the server value must use that
     * format.
     */
    public static final String USERS_REG_DATE = "reg_date";
    public static final String USERS_PROVIDER_USERNAME = "provider_username";

    public static final String LEADERBOARD = "leaderboard";
    public static final String LEADERBOARD_OBJECTS = "objects";
    public static final String LEADERBOARD_OBJECTS_NAME = "name";
    public static final String LEADERBOARD_OBJECTS_POINTS = "points";
    public static final String LEADERBOARD_OBJECTS_ACCURACY = "accuracy";

    /**
     * PROFILE_NAME ("name") and PROFILE_USERNAME ("username") are separate keys.
     */
    public static final String PROFILE_NAME = "name";
    public static final String PROFILE_TITLE = "title";
    public static final String PROFILE_POINTS = "points";
    public static final String PROFILE_USERNAME = "username";
    public static final String PROFILE_SCORE = "score";
    public static final String PROFILE_ACCURACY = "accuracy";
    public static final String PROFILE_ACHIEVEMENTS = "achievements";
    public static final String PROFILE_FAVORITE_PLAYERS = "favorite_players";
    public static final String PROFILE_SHARE_MESSAGE = "share_message";
    public static final String PROFILE_PROGRESS_BAR_CURRENT_VALUE = "progress_bar_current_value";
    public static final String PROFILE_PROGRESS_BAR_MAX_VALUE = "progress_bar_max_value";

    /**
     * Unlike every other value here, this one has spaces and capitals, so it matches text rather
     * than a snake_case field name.
     */
    public static final String ERROR_GOOGLE_TOKEN_INVALID = "Google Token Invalid";

    /**
     * The two token keys are camelCase like the group pick keys.
     */
    public static final String GCM_TOKEN = "gcmToken";
    public static final String APN_TOKEN = "apnToken";
}
