/*
 * Holds text-to-speech settings. load reads the user's choices from the prefsSpeech preferences.
 * loadDefaultVoices fills the four default voice names for a locale from a string-array resource
 * picked by language and region. The two loads touch different fields, so defaults are set only
 * when loadDefaultVoices is called.
 */
package app.speech;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Locale;

import vellavio.battery.AppMain;
import app.remote.ViewUtils;

/**
 * Параметры синтеза речи
 * @noinspection NullableProblems
 */
public final class SpeechParams {
    /**
     * Использовать указанные параметры или устройство по умолчанию
     * <p>
     * Use specified or default device
     * </p>
     */
    public int useParams;
    /**
     * Звук отключен
     */
    public boolean soundOff;
    /**
     * Локаль
     */
    public Locale locale;
    /**
     * Имя движка
     */
    public String engineName;
    /**
     * Имя голоса
     */
    public String voiceName;
    /**
     * Скорость речи
     */
    public float speechRate;
    /**
     * Высота голоса
     */
    public float speechPitch;
    /**
     * Тестовое предложение
     */
    public String testSentence;
    /**
     * Голос мужчины по умолчанию для локали
     */
    public String defaultVoiceMale;
    /**
     * Голос женщины по умолчанию для локали
     */
    public String defaultVoiceFemale;
    /**
     * Молодой мужской голос по умолчанию для локали
     */
    public String defaultVoiceJungMale;
    /**
     * Молодой женский голос по умолчанию для локали
     */
    public String defaultVoiceJungFemale;
    /**
     * Имя мужского голоса
     */
    public String voiceMaleName;
    /**
     * Имя женского голоса
     */
    public String voiceFemaleName;
    /**
     * Имя молодого мужского голоса
     */
    public String voiceJungMaleName;
    /**
     * Имя молодого женского голоса
     */
    public String voiceJungFemaleName;

    /**
     * Picks a voice list resource for the locale, then spreads up to four names over the male,
     * female, young male and young female defaults, filling gaps from the other voices. A null
     * locale, a null language or country, or an unsupported language or region leaves all four
     * defaults null.
     */
    public final void loadDefaultVoices(final Resources res, final Locale loc) {
        // Ресурс со списком голосов по умолчанию для языка и страны
        int id = 0;
        // id stays 0 unless every check below succeeds, and 0 means no resource is read.
        if(loc != null) {
            final String language = loc.getLanguage();
            if(language != null) {
                // The language is trimmed and lowercased so the switch compares exact lowercase
                // codes.
                String lang = language.trim().toLowerCase();
                // A three-letter language is replaced by the result of
                // AppMain.toTwoLetterLanguageCode; if that is null, the whole lookup is skipped.
                // Codes of other lengths pass through unchanged.
                if(lang.length() != 3 || (lang = AppMain.toTwoLetterLanguageCode(lang)) != null) {
                    final String country = loc.getCountry();
                    if(country != null) {
                        // The region is trimmed and uppercased and compared below without case. A
                        // language that needs a region finds no resource when the country does not
                        // match.
                        final String region = country.trim().toUpperCase();
                        switch (lang) {
                            case "ar":
                                id = 2130903043;
                                break;
                            case "bn":
                                if(region.equalsIgnoreCase("IN")) {
                                    id = 2130903044;
                                }
                                break;
                            case "da":
                                id = 2130903045;
                                break;
                            case "de":
                                id = 2130903046;
                                break;
                            case "en":
                                // For languages with several regional lists, only the listed
                                // regions get a resource. Others, such as en with CA, keep id 0.
                                if(region.equalsIgnoreCase("US")) {
                                    id = 2130903050;
                                } else if(region.equalsIgnoreCase("GB")) {
                                    id = 2130903048;
                                } else if(region.equalsIgnoreCase("AU")) {
                                    id = 2130903047;
                                } else if(region.equalsIgnoreCase("IN")) {
                                    id = 2130903049;
                                }
                                break;
                            case "es":
                                if(region.equalsIgnoreCase("US")) {
                                    id = 2130903052;
                                } else if(region.equalsIgnoreCase("ES")) {
                                    id = 2130903051;
                                }
                                break;
                            case "fr":
                                if(region.equalsIgnoreCase("CA")) {
                                    id = 2130903054;
                                } else if(region.equalsIgnoreCase("FR")) {
                                    id = 2130903055;
                                }
                                break;
                            // he and iw name the same language, iw being the older code Locale can
                            // still report, so both select one list. id and in below work the same
                            // way.
                            case "he":
                            case "iw":
                                id = 2130903056;
                                break;
                            case "hi":
                                id = 2130903057;
                                break;
                            case "hr":
                                id = 2130903058;
                                break;
                            case "id":
                            case "in":
                                id = 2130903059;
                                break;
                            case "it":
                                id = 2130903060;
                                break;
                            case "ja":
                                id = 2130903061;
                                break;
                            case "ko":
                                id = 2130903062;
                                break;
                            case "ms":
                                id = 2130903063;
                                break;
                            case "nb":
                                id = 2130903064;
                                break;
                            case "nl":
                                if(region.equalsIgnoreCase("BE")) {
                                    id = 2130903065;
                                } else if(region.equalsIgnoreCase("NL")) {
                                    id = 2130903066;
                                }
                                break;
                            case "pl":
                                id = 2130903067;
                                break;
                            case "pt":
                                if(region.equalsIgnoreCase("BR")) {
                                    id = 2130903068;
                                } else if(region.equalsIgnoreCase("PT")) {
                                    id = 2130903069;
                                }
                                break;
                            case "ru":
                                id = 2130903070;
                                break;
                            case "sv":
                                id = 2130903071;
                                break;
                            case "tr":
                                id = 2130903072;
                                break;
                            case "ur":
                                id = 2130903073;
                                break;
                            case "vi":
                                id = 2130903074;
                                break;
                            case "zh":
                                if(region.equalsIgnoreCase("TW")) {
                                    id = 2130903077;
                                } else if(region.equalsIgnoreCase("CN")) {
                                    id = 2130903076;
                                }
                                break;
                            // fil and yue are three-letter codes; they match only if the
                            // conversion above returns them unchanged.
                            case "fil":
                                id = 2130903053;
                                break;
                            case "yue":
                                id = 2130903075;
                                break;
                            // Languages not listed leave id at 0.
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // All four defaults are cleared first, so a locale without a list keeps none from an
        // earlier call.
        defaultVoiceJungFemale = defaultVoiceJungMale = defaultVoiceFemale = defaultVoiceMale = null;
        if(id != 0) {
            final String[] voices = ViewUtils.getStringArray(res, id);
            // A null array from getStringArray is treated like an empty list.
            if(voices != null) {
                if(voices.length != 0) {
                    // Array positions are male, female, young male and young female. Only lengths
                    // one to four fill any of them.
                    switch (voices.length) {
                        case 1: {
                            defaultVoiceMale = voices[0];
                            break;
                        }
                        case 2: {
                            // With two voices, the young defaults later copy male and female.
                            defaultVoiceFemale = voices[1];
                            defaultVoiceMale = voices[0];
                            break;
                        }
                        case 3: {
                            defaultVoiceJungMale = voices[2];
                            defaultVoiceFemale = voices[1];
                            defaultVoiceMale = voices[0];
                            break;
                        }
                        case 4: {
                            defaultVoiceJungFemale = voices[3];
                            defaultVoiceJungMale = voices[2];
                            defaultVoiceFemale = voices[1];
                            defaultVoiceMale = voices[0];
                            break;
                        }
                    }
                    // Gaps are filled in this order so each line sees the earlier results. With
                    // one voice, male is set, female copies male and both young voices copy them,
                    // giving four equal names. With three voices, young female copies female.
                    if(defaultVoiceMale == null) {
                        defaultVoiceMale = defaultVoiceFemale;
                    }
                    if(defaultVoiceFemale == null) {
                        defaultVoiceFemale = defaultVoiceMale;
                    }
                    if(defaultVoiceJungMale == null) {
                        defaultVoiceJungMale = defaultVoiceMale;
                    }
                    if(defaultVoiceJungFemale == null) {
                        defaultVoiceJungFemale = defaultVoiceFemale;
                    }
                }
            }
        }
    }

    /**
     * Reads each setting from the private prefsSpeech preferences, using defaults for absent keys;
     * the default voices are not touched.
     */
    public final void load(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
        // An absent useParams defaults to 2, which isUseParams treats as false.
        useParams = prefs.getInt("useParams", 2);
        soundOff = prefs.getBoolean("soundOff", false);
        final String localeName = prefs.getString("localeName", null);
        // An empty or missing localeName gives a null locale; otherwise the text is parsed as a
        // BCP 47 language tag.
        locale = ViewUtils.isEmptyText(localeName) ? null: Locale.forLanguageTag(localeName);
        engineName = prefs.getString("engineName", null);
        voiceName = prefs.getString("voiceName", null);
        // Rate and pitch default to 1.0, the normal value for Android speech.
        speechRate = prefs.getFloat("speechRate", 1);
        speechPitch = prefs.getFloat("speechPitch", 1);
        testSentence = prefs.getString("testSentence", null);
        voiceMaleName = prefs.getString("voiceMaleName", null);
        voiceFemaleName = prefs.getString("voiceFemaleName", null);
        voiceJungMaleName = prefs.getString("voiceJungMaleName", null);
        voiceJungFemaleName = prefs.getString("voiceJungFemaleName", null);
    }

    /**
     * Only the value 1 counts as using the stored parameters; 0, 2 and any other value return
     * false.
     */
    public final boolean isUseParams() {
        return useParams == 1;
    }

    /**
     * Параметры в текстовом виде
     *
     * @return {@link java.lang.String}
     */
    @Override
    public final String toString() {
        // The text lists the main settings and the male and female defaults. It leaves out the
        // young defaults and the four chosen voice names.
        return "SpeechParams{" +
                "useParams=" + useParams + ", soundOff=" + soundOff + ", locale=" + locale + ", engineName='"
                + engineName + '\'' + ", voiceName='" + voiceName + '\'' + ", speechRate=" + speechRate
                + ", speechPitch=" + speechPitch + ", testSentence='" + testSentence + '\''
                + ", defaultVoiceMale='" + defaultVoiceMale + '\'' + ", defaultVoiceFemale='"
                + defaultVoiceFemale + '\'' + '}';
    }
}
