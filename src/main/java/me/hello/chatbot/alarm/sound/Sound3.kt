/*
 * Fixed catalogue of playable sounds, each pairing a numeric id, an audio file name, an image name
 * and a string resource for its label. Lookups go two ways: findEnumById scans by id, while
 * CustomSoundData.getSound scans by file name and copies its own volume into the matching
 * constant. Because volume and isPremium are var fields on enum constants, a change made through
 * any lookup is seen process-wide by every holder of that constant.
 */
package me.hello.chatbot.alarm.sound

import java.io.Serializable

import me.hello.chatbot.R

/**
 * Java serialization writes an enum constant by name only and resolves it back to the existing
 * constant, so volume and isPremium travel with no serialized stream; the reading side sees
 * whatever values its own constants hold at that moment. Volume is 10 unless an entry sets it.
 */
enum class Sound3 (val id: Int, val file: String, val img: String, val soundName: Int, var volume: Int = 10, var isPremium: Boolean = false) : Serializable {
    /**
     * Arguments run id, file, img, soundName. Ids rise by one from 1 through 63 in declaration
     * order, and no two file strings are equal, which keeps both lookups unambiguous. Saved
     * CustomSoundData keeps only the file string, so editing a file value here stops older saved
     * entries from resolving.
     */
    RIVER          (1,  "517419_artist01_river.ogg",                    "sound_river",          R.string.river_category),
    /**
     * Example: a CustomSoundData with soundFile set to exactly this string and volume 7 makes
     * getSound set FROG.volume to 7 and return FROG.
     */
    FROG           (2,  "535066_artist02_frogs.ogg",                        "sound_frog",           R.string.frog_category),
    /**
     * Every entry marked isPremium in this list also starts at volume 0, while every other entry
     * keeps the default 10; CRICKET is the first such pairing.
     */
    CRICKET        (3,  "253664_artist03_night-ambience-w-crickets.ogg", "sound_cricket",        R.string.cricket_category, volume = 0, isPremium = true),
    TRAIN          (4,  "244382_artist04_night_train_inside.ogg",          "sound_train",          R.string.train_category, volume = 0, isPremium = true),
    RAIN_FALLING_ON_THE_LEAVES          (5,  "28283_artist05_undertreeinrain.ogg",          "sound_rain_falling_on_the_leaves",          R.string.rain_falling_on_the_leaves_category),
    SNOW           (6,  "496244_artist06_footsteps-in-the-deep-snow.ogg",   "sound_snow",           R.string.snow_category),
    CITY_RAIN      (7,  "157487_artist07_rain_near_smooth.ogg",      "sound_city_rain",      R.string.city_rain_category, volume = 0, isPremium = true),
    CAVE           (8,  "165749_artist08_drops_underground_refuge.ogg",       "sound_cave",           R.string.cave_category),
    WIND           (9,  "559094_artist09_high-wind-2.ogg",             "sound_wind",           R.string.wind_category),
    WIND_SWEPT_LEAVES  (10,  "378725_artist10_leaves-rustling-in-wind-zoom-h6.ogg",  "sound_wind_swept_leaves",   R.string.wind_swept_leaves_category),
    NIGHT              (11,  "587911_artist11_country-night.ogg",  "sound_night",  R.string.night_category),
    WHITE_NOISE        (12,  "448213_artist12_white-noise.ogg",  "sound_white_noise",  R.string.white_noise_category, volume = 0, isPremium = true),
    DRIZZLE            (13,  "452230_artist13_forest-rain-on-plants-and-birds1.ogg",  "sound_drizzle",  R.string.drizzle_category),
    OWL                (14,  "353173_artist14_screech_owl.ogg",  "sound_owl",  R.string.owl_category, volume = 0, isPremium = true),
    FIRE               (15,  "488236_artist15_camp-fire.ogg",  "sound_fire",  R.string.fire_category),
    RAIN               (16,  "412424_artist16_rain-on-concrete-sound.ogg",  "sound_rain",  R.string.rain_category),
    RAINSTORM          (17,  "117626_artist17_tent-int-wind-and-rain.ogg",  "sound_rainstorm",  R.string.rainstorm_category),
    FLY                (18,  "424739_artist18_airplane-flying.ogg",  "sound_fly",  R.string.fly_category),
    BIRD               (19,  "671058_artist19_robin-song.ogg",  "sound_bird",  R.string.bird_category),
    FOREST             (20,  "117885_artist20_forest.ogg",  "sound_forest",  R.string.forest_category, volume = 0, isPremium = true),
    PARROT             (21,  "141252_artist21_parrots-in-tree.ogg",  "sound_parrot",  R.string.parrot_category, volume = 0, isPremium = true),
    DRIVE              (22,  "272393_artist22_in-car-room-tone.ogg",  "sound_drive",  R.string.drive_category),
    RAIN_FALLING_ON_THE_ROOF              (23,  "649649_artist23_rain-hitting-leaf.ogg",  "sound_rain_falling_on_the_roof",  R.string.rain_falling_on_the_roof_category, volume = 0, isPremium = true),
    RAIN_FALLING_ON_THE_WINDOWS           (24,  "381417_artist03_raindrops-on-window.ogg",  "sound_rain_falling_on_the_windows",  R.string.rain_falling_on_the_windows_category, volume = 0, isPremium = true),
    THUNDER                       (25,  "519485_artist24_rainy-storm-city-atmo-thunder.ogg",  "sound_thunder",  R.string.thunder_category),
    RAIN_ON_THE_TENT              (26,  "141440_artist25_rain-on-a-tarp.ogg",  "sound_rain_falling_on_the_tent",  R.string.rain_on_the_tent_category, volume = 0, isPremium = true),
    SEA_WAVE              (27,  "158439_artist26_sfx-sea-shore-1.ogg",  "sound_sea_wave",  R.string.sea_wave_category),
    STORM                 (28,  "579844_artist27_storm-city-zoom0001-eq-ms.ogg",  "sound_storm",  R.string.storm_category),
    SOUNDHEAVY_RAIN                 (29,  "234290_artist28_raining.ogg",  "sound_heavy_rain",  R.string.soundheavy_rain_category),
    /**
     * From here through id 57 the file names carry a p_ prefix followed by a number and the
     * constant's name in lower case.
     */
    NIGHT_OCEAN                 (30,  "p_465435_night_ocean.ogg",  "sound_night_ocean",  R.string.river_category, volume = 0, isPremium = true),
    WAVES                 (31,  "p_395391_waves.ogg",  "sound_waves",  R.string.river_category),
    FLUTE                 (32,  "p_99088_flute.ogg",  "sound_flute",  R.string.river_category),
    HARP                  (33,  "p_594067_harp.ogg",  "sound_harp",  R.string.river_category),
    MUSIC_BOX                 (34,  "p_369404_music_box.ogg",  "sound_music_box",  R.string.river_category, volume = 0, isPremium = true),
    PIANO                 (35,  "p_164718_piano.ogg",  "sound_piano",  R.string.river_category),
    PIANO2                (36,  "p_570347_piano2.ogg",  "sound_piano2",  R.string.river_category),
    MELODY                (37,  "p_44357_melody.ogg",  "sound_melody",  R.string.river_category),
    JAZZ                  (38,  "p_652935_jazz.ogg",  "sound_jazz",  R.string.river_category, volume = 0, isPremium = true),
    CAFE                  (39,  "p_579700_cafe.ogg",  "sound_cafe",  R.string.river_category),
    UNIVERSE              (40,  "p_71070_universe.ogg",  "sound_universe",  R.string.river_category),
    MEDITATION            (41,  "p_254529_meditation.ogg",  "sound_meditation",  R.string.river_category),
    FOCUS                 (42,  "p_221868_focus.ogg",  "sound_focus",  R.string.river_category),
    DREAM                 (43,  "p_652334_dream.ogg",  "sound_dream",  R.string.river_category),
    HEAVEN                (44,  "p_608915_heaven.ogg",  "sound_heaven",  R.string.river_category),
    DRYER                 (45,  "p_631885_dryer.ogg",  "sound_dryer",  R.string.river_category, volume = 0, isPremium = true),
    PEOPLE                (46,  "p_345742_people.ogg",  "sound_people",  R.string.river_category),
    THUNDERSTORM          (47,  "p_647701_thunderstorm.ogg",  "sound_thunderstorm",  R.string.river_category),
    RAIN_ON_CAR_WINDOWS   (48,  "p_243774_rain_on_car_windows.ogg",  "sound_rain_on_car_windows",  R.string.river_category),
    RAIN_IN_THE_CITY      (49,  "p_203171_rain_in_the_city.ogg",  "sound_rain_in_the_city",  R.string.river_category),
    RAIN_ON_CAR_ROOF      (50,  "p_448125_rain_on_car_roof.ogg",  "sound_rain_on_car_roof",  R.string.river_category),
    PINK_NOISE            (51,  "p_537285_pink_noise.ogg",  "sound_pink_noise",  R.string.river_category, volume = 0, isPremium = true),
    BROWN_NOISE           (52,  "p_537286_brown_noise.ogg",  "sound_brown_noise",  R.string.river_category, volume = 0, isPremium = true),
    WOLF                  (53,  "p_675445_wolf.ogg",  "sound_wolf",  R.string.river_category, volume = 0, isPremium = true),
    CAT_PURRING           (54,  "p_383429_cat_purring.ogg",  "sound_cat_purring",  R.string.river_category, volume = 0, isPremium = true),
    WHALE                 (55,  "p_695925_whale.ogg",  "sound_whale",  R.string.river_category, volume = 0, isPremium = true),
    DEEP_OCEAN            (56,  "p_389627_deep_ocean.ogg",  "sound_deep_ocean",  R.string.river_category, volume = 0, isPremium = true),
    BRAHMS_LULLABY        (57,  "p_158206_brahms_lullaby.ogg",  "sound_brahms_lullaby",  R.string.river_category, volume = 0, isPremium = true),
    /**
     * The last six entries point to .mp3 files rather than .ogg and reuse the image names of RIVER
     * and FROG.
     */
    DETLTA_ONE              (58,  "1delta.mp3",  "sound_river",  R.string.river_category),
    THETA_FOUR                (59,  "4theta.mp3",  "sound_frog",  R.string.frog_category),
    THETA_SIX                      (60,  "6theta.mp3",  "sound_frog",  R.string.cricket_category),
    THETA_EIGHT          (61,  "8theta.mp3",  "sound_frog",  R.string.train_category),
    ALPHA_TEN          (62,  "10alpha.mp3",  "sound_frog",  R.string.rain_falling_on_the_leaves_category),
    BETA_EIGHTEEN          (63,  "18beta.mp3",  "sound_frog",  R.string.snow_category),
    /**
     * The lone semicolon closes the constant list so the companion object can follow.
     */
    ;

    /**
     * Holds the id lookup so callers reach it as Sound3.findEnumById without needing a constant
     * first.
     */
    companion object {
        /**
         * Linear scan over a fresh values() array that returns the first constant whose id
         * matches; findEnumById(25) returns THUNDER, while 0 or 64 matches nothing and yields
         * null.
         */
        fun findEnumById(id: Int): Sound3? {
            for (sound in values()) {
                // equals on Int compares values here, the same result as ==.
                if (sound.id.equals(id)) {
                    return sound
                }
            }
            // Reached only when no constant carries the given id, so every caller has to handle a
            // null result.
            return null
        }
    }
}
