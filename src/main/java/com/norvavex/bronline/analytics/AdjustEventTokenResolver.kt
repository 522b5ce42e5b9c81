/*
 * Maps internal analytics event names to Adjust event tokens through one lookup, resolve, which
 * matches the name against the public EVENT_ constants and three literal rating keys, then calls a
 * per-event private function that returns one private token constant. Tokens are grouped per
 * event, and each group holds variants whose suffixes name SITE, GOOGLE_PLAY and RUSTORE in
 * RELEASE and DEBUG form, plus CBT1 and CBT2. The rating groups carry only GOOGLE_PLAY variants.
 * The per-event functions pick the SITE_RELEASE variant, or GOOGLE_PLAY_RELEASE for rating events,
 * and the object holds no mutable state, so calls need no ordering.
 */
package com.norvavex.bronline.analytics

/**
 * Разрешает внутреннее имя события аналитики в Adjust-токен.
 *
 * Возвращает null, если событие неизвестно.
 */
object AdjustEventTokenResolver {

    /**
     * Install-event tokens, reached through EVENT_BR_INSTALL; AnalyticEngineAdjust sends the
     * selected one when it first stores a non-empty ADID.
     */
    private const val BR_INSTALL_EVENT_TOKEN_SITE_RELEASE = "izob6n"
    private const val BR_INSTALL_EVENT_TOKEN_SITE_DEBUG = "tvnljw"
    private const val BR_INSTALL_EVENT_TOKEN_GOOGLE_PLAY_RELEASE = "49zxv5"
    private const val BR_INSTALL_EVENT_TOKEN_GOOGLE_PLAY_DEBUG = "zex1mr"
    private const val BR_INSTALL_EVENT_TOKEN_RUSTORE_RELEASE = "mhb0zu"
    private const val BR_INSTALL_EVENT_TOKEN_RUSTORE_DEBUG = "c1n4pb"
    private const val BR_INSTALL_EVENT_TOKEN_CBT1 = "t02glt"
    private const val BR_INSTALL_EVENT_TOKEN_CBT2 = "w6lcwa"

    /**
     * Each event group from here to CUS_DOWNLOAD_TIME follows the same eight-suffix layout, so a
     * new event needs its own group, a name constant, a branch in resolve and a resolver function.
     */
    private const val BR_APP_CLIENT_LAUNCH_SITE_RELEASE = "72t5fa"
    private const val BR_APP_CLIENT_LAUNCH_SITE_DEBUG = "xjenbb"
    private const val BR_APP_CLIENT_LAUNCH_GOOGLE_PLAY_RELEASE = "xoqvas"
    private const val BR_APP_CLIENT_LAUNCH_GOOGLE_PLAY_DEBUG = "oyffcq"
    private const val BR_APP_CLIENT_LAUNCH_RUSTORE_RELEASE = "cv26b6"
    private const val BR_APP_CLIENT_LAUNCH_RUSTORE_DEBUG = "fi5fo3"
    private const val BR_APP_CLIENT_LAUNCH_CBT1 = "zig4wc"
    private const val BR_APP_CLIENT_LAUNCH_CBT2 = "vhgwx6"

    /**
     * EULA tokens, matched through EVENT_EULA_AGREEMENT, whose value is "ClientEULAAgreement".
     */
    private const val BR_APP_CLIENT_EULA_AGREEMENT_SITE_RELEASE = "9wogaw"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_SITE_DEBUG = "r9l2ij"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_GOOGLE_PLAY_RELEASE = "oi22su"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_GOOGLE_PLAY_DEBUG = "sflzr9"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_RUSTORE_RELEASE = "fuiisb"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_RUSTORE_DEBUG = "hiihbg"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_CBT1 = "fdwokj"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_CBT2 = "k9u3lv"

    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_SITE_RELEASE = "kerzb3"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_SITE_DEBUG = "8ohcz6"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_GOOGLE_PLAY_RELEASE = "acupa0"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_GOOGLE_PLAY_DEBUG = "e9p8wr"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_RUSTORE_RELEASE = "t88n5d"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_RUSTORE_DEBUG = "9xrpwc"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_CBT1 = "k55n3e"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_CBT2 = "7nk5uc"

    private const val BR_APP_CLIENT_OPEN_REGISTRATION_SITE_RELEASE = "tfccaq"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_SITE_DEBUG = "i2mnfh"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_GOOGLE_PLAY_RELEASE = "867ho9"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_GOOGLE_PLAY_DEBUG = "frf7jl"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_RUSTORE_RELEASE = "cyp7sl"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_RUSTORE_DEBUG = "fxw88a"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_CBT1 = "u5lvid"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_CBT2 = "8wermh"

    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_SITE_RELEASE = "dx71i5"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_SITE_DEBUG = "xo65oz"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_GOOGLE_PLAY_RELEASE = "ds8l1x"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_GOOGLE_PLAY_DEBUG = "9rjrhm"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_RUSTORE_RELEASE = "e1310h"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_RUSTORE_DEBUG = "x9ivud"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_CBT1 = "tfj20x"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_CBT2 = "dv2ifk"

    /**
     * Download start and end are separate groups with separate names, so each of the two events
     * resolves to its own token.
     */
    private const val BR_APP_CLIENT_DOWNLOAD_START_SITE_RELEASE = "bdhrpe"
    private const val BR_APP_CLIENT_DOWNLOAD_START_SITE_DEBUG = "f3zz0s"
    private const val BR_APP_CLIENT_DOWNLOAD_START_GOOGLE_PLAY_RELEASE = "4cldby"
    private const val BR_APP_CLIENT_DOWNLOAD_START_GOOGLE_PLAY_DEBUG = "4gs2bw"
    private const val BR_APP_CLIENT_DOWNLOAD_START_RUSTORE_RELEASE = "9c8t71"
    private const val BR_APP_CLIENT_DOWNLOAD_START_RUSTORE_DEBUG = "3u35n5"
    private const val BR_APP_CLIENT_DOWNLOAD_START_CBT1 = "h3kq2d"
    private const val BR_APP_CLIENT_DOWNLOAD_START_CBT2 = "8u20t6"

    private const val BR_APP_CLIENT_DOWNLOAD_END_SITE_RELEASE = "qgpegv"
    private const val BR_APP_CLIENT_DOWNLOAD_END_SITE_DEBUG = "d30csk"
    private const val BR_APP_CLIENT_DOWNLOAD_END_GOOGLE_PLAY_RELEASE = "nz815m"
    private const val BR_APP_CLIENT_DOWNLOAD_END_GOOGLE_PLAY_DEBUG = "flcwp2"
    private const val BR_APP_CLIENT_DOWNLOAD_END_RUSTORE_RELEASE = "if9yxq"
    private const val BR_APP_CLIENT_DOWNLOAD_END_RUSTORE_DEBUG = "qauumq"
    private const val BR_APP_CLIENT_DOWNLOAD_END_CBT1 = "saso0d"
    private const val BR_APP_CLIENT_DOWNLOAD_END_CBT2 = "hjr2af"

    private const val BR_APP_CLIENT_OPEN_LOGIN_SITE_RELEASE = "hlh3r7"
    private const val BR_APP_CLIENT_OPEN_LOGIN_SITE_DEBUG = "acrh56"
    private const val BR_APP_CLIENT_OPEN_LOGIN_GOOGLE_PLAY_RELEASE = "fv9a8x"
    private const val BR_APP_CLIENT_OPEN_LOGIN_GOOGLE_PLAY_DEBUG = "1pllqt"
    private const val BR_APP_CLIENT_OPEN_LOGIN_RUSTORE_RELEASE = "f9hsxx"
    private const val BR_APP_CLIENT_OPEN_LOGIN_RUSTORE_DEBUG = "rjehmi"
    private const val BR_APP_CLIENT_OPEN_LOGIN_CBT1 = "ehtj74"
    private const val BR_APP_CLIENT_OPEN_LOGIN_CBT2 = "263q78"

    /**
     * Tokens for the name "AuthFlow", which resolve matches through
     * EVENT_CLIENT_AUTH_FLOW_CHANGED.
     */
    private const val BR_APP_CLIENT_AUTH_FLOW_SITE_RELEASE = "15i4vs"
    private const val BR_APP_CLIENT_AUTH_FLOW_SITE_DEBUG = "8xy56u"
    private const val BR_APP_CLIENT_AUTH_FLOW_GOOGLE_PLAY_RELEASE = "i6bs7y"
    private const val BR_APP_CLIENT_AUTH_FLOW_GOOGLE_PLAY_DEBUG = "1w4zwu"
    private const val BR_APP_CLIENT_AUTH_FLOW_RUSTORE_RELEASE = "jxd11l"
    private const val BR_APP_CLIENT_AUTH_FLOW_RUSTORE_DEBUG = "c5yxlf"
    private const val BR_APP_CLIENT_AUTH_FLOW_CBT1 = "994p2c"
    private const val BR_APP_CLIENT_AUTH_FLOW_CBT2 = "duvj45"

    /**
     * Rating tokens exist only as GOOGLE_PLAY pairs, and resolve reaches them by literal keys
     * instead of EVENT_ constants, so renaming a rating event means editing the string inside
     * resolve.
     */
    private const val BR_APP_RATING_STARS_GOOGLE_PLAY_RELEASE = "erip17"
    private const val BR_APP_RATING_STARS_GOOGLE_PLAY_DEBUG = "shuept"
    private const val BR_APP_RATING_LIKE_GOOGLE_PLAY_RELEASE = "2oe8so"
    private const val BR_APP_RATING_LIKE_GOOGLE_PLAY_DEBUG = "p64171"
    private const val BR_APP_RATING_GP_WINDOW_SHOW_GOOGLE_PLAY_RELEASE = "eba28n"
    private const val BR_APP_RATING_GP_WINDOW_SHOW_GOOGLE_PLAY_DEBUG = "rgv553"

    /**
     * Download-time tokens for the lower-case key "cus_download_time", which resolve matches
     * exactly.
     */
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_SITE_RELEASE = "edv39q"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_SITE_DEBUG = "h7xp69"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_GOOGLE_PLAY_RELEASE = "qcr8n8"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_GOOGLE_PLAY_DEBUG = "6ue8k6"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_RUSTORE_RELEASE = "qb7er1"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_RUSTORE_DEBUG = "n89509"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_CBT1 = "hcmb8z"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_CBT2 = "sy7l12"

    /**
     * Public names that callers pass to resolve; AnalyticEngineAdjust also uses the same string as
     * the callback parameter key, so changing a value changes both the lookup and the parameter
     * name sent to Adjust.
     */
    const val EVENT_BR_INSTALL = "br_install"
    const val EVENT_CLIENT_LAUNCH = "ClientLaunch"
    const val EVENT_EULA_AGREEMENT = "ClientEULAAgreement"
    const val EVENT_CLIENT_OPEN_SERVER_SELECT = "ClientOpenServerSelect"
    const val EVENT_CLIENT_OPEN_REGISTRATION = "ClientOpenRegistration"
    const val EVENT_CLIENT_REGISTRATION_REQUESTED = "ClientRegistrationRequested"
    const val EVENT_CLIENT_DOWNLOAD_START = "ClientDownloadStart"
    const val EVENT_CLIENT_DOWNLOAD_END = "ClientDownloadEnd"
    const val EVENT_CLIENT_OPEN_LOGIN = "ClientOpenLogin"
    const val EVENT_CLIENT_AUTH_FLOW_CHANGED = "AuthFlow"
    const val EVENT_CUS_DOWNLOAD_TIME = "cus_download_time"

    /**
     * Exact, case-sensitive String equality selects the branch: resolve("ClientLaunch") goes to
     * resolveClientLaunchToken and returns the site release launch token, while
     * resolve("clientlaunch") or an empty string falls to else and yields null.
     * AnalyticEngineAdjust returns early on null, so an unmatched name drops the event without any
     * log.
     */
    fun resolve(eventName: String): String? = when (eventName) {
        EVENT_BR_INSTALL -> resolveInstallToken()
        EVENT_CLIENT_LAUNCH -> resolveClientLaunchToken()
        EVENT_EULA_AGREEMENT -> resolveClientEulaAgreementToken()
        EVENT_CLIENT_OPEN_SERVER_SELECT -> resolveClientOpenServerSelectToken()
        EVENT_CLIENT_OPEN_REGISTRATION -> resolveClientOpenRegistrationToken()
        EVENT_CLIENT_REGISTRATION_REQUESTED -> resolveClientRegistrationRequestedToken()
        EVENT_CLIENT_DOWNLOAD_START -> resolveClientDownloadStartToken()
        EVENT_CLIENT_DOWNLOAD_END -> resolveClientDownloadEndToken()
        EVENT_CLIENT_OPEN_LOGIN -> resolveClientOpenLoginToken()
        EVENT_CLIENT_AUTH_FLOW_CHANGED -> resolveAuthFlowToken()
        EVENT_CUS_DOWNLOAD_TIME -> resolveCusDownloadTimeToken()
        "app_rating_stars" -> resolveRateAppStars()
        "app_rating_like" -> resolveRateAppLike()
        "app_rating_gp_window_show" -> resolveRateAppWindowShow()
        else -> null
    }

    /**
     * Returns the site release variant, the same choice made by every non-rating resolver below.
     */
    private fun resolveAuthFlowToken(): String = BR_APP_CLIENT_AUTH_FLOW_SITE_RELEASE

    /**
     * Each of the three rating resolvers returns the GOOGLE_PLAY_RELEASE token of its group.
     */
    private fun resolveRateAppStars(): String = BR_APP_RATING_STARS_GOOGLE_PLAY_RELEASE

    private fun resolveRateAppLike(): String = BR_APP_RATING_LIKE_GOOGLE_PLAY_RELEASE

    private fun resolveRateAppWindowShow(): String = BR_APP_RATING_GP_WINDOW_SHOW_GOOGLE_PLAY_RELEASE

    /**
     * The return type is non-null, so the ?: return guard in reportInstallEvent is never taken for
     * this event.
     */
    private fun resolveInstallToken(): String = BR_INSTALL_EVENT_TOKEN_SITE_RELEASE

    private fun resolveClientLaunchToken(): String = BR_APP_CLIENT_LAUNCH_SITE_RELEASE

    private fun resolveClientEulaAgreementToken(): String = BR_APP_CLIENT_EULA_AGREEMENT_SITE_RELEASE

    private fun resolveClientDownloadStartToken(): String = BR_APP_CLIENT_DOWNLOAD_START_SITE_RELEASE

    private fun resolveClientDownloadEndToken(): String = BR_APP_CLIENT_DOWNLOAD_END_SITE_RELEASE

    private fun resolveClientOpenLoginToken(): String = BR_APP_CLIENT_OPEN_LOGIN_SITE_RELEASE

    private fun resolveClientOpenRegistrationToken(): String =
        BR_APP_CLIENT_OPEN_REGISTRATION_SITE_RELEASE

    private fun resolveClientRegistrationRequestedToken(): String =
        BR_APP_CLIENT_REGISTRATION_REQUESTED_SITE_RELEASE

    private fun resolveClientOpenServerSelectToken(): String =
        BR_APP_CLIENT_OPEN_SERVER_SELECT_SITE_RELEASE

    /**
     * Like the other resolvers it takes no input, so the token for a given name is fixed at
     * compile time.
     */
    private fun resolveCusDownloadTimeToken(): String = CUS_DOWNLOAD_TIME_EVENT_TOKEN_SITE_RELEASE
}
