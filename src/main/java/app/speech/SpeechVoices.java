package app.speech;

import android.speech.tts.Voice;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.remote.ViewUtils;

/**
 * Логика голосов / Voice handling logic
 */
public abstract class SpeechVoices {
    /**
     * Сопоставление имен голосов наименование устройства
     */
    public final static LinkedHashMap<String, String> voiceNames = new LinkedHashMap<String, String>(20);

    /**
     * Установлен ли голос
     *
     * @param voice Голос
     * @return Установлен ли
     */
    public static boolean isInstalled(Voice voice) {
        final Set<String> features = voice.getFeatures();
        // A voice with no features counts as installed. Only the "notInstalled" feature marks it
        // as missing.
        return !(ViewUtils.isEmptySet(features) ? false : features.contains("notInstalled"));
    }

    /**
     * Устройства с упорядоченными именами
     *
     * @param source Исходный массив с названиями голосов
     * @param target Массив с отсортированными по алфавиту голосами
     */
    public static void copySortedVoices(Map source, Map target) {
        // Copies the entries into target in the natural order of their names. target keeps
        // insertion order only if it starts out empty.
        final Set keys = source.keySet();
        final List sortedVoiceNames = new ArrayList(keys.size());
        sortedVoiceNames.addAll(keys);
        Collections.sort(sortedVoiceNames);
        String name;
        Voice voice;
        for (Iterator nameIterator = sortedVoiceNames.iterator(); nameIterator.hasNext(); ) {
            name = (String) nameIterator.next();
            voice = (Voice) source.get(name);
            target.put(name, voice);
        } // for
    }

    /**
     * Имя для отображения
     *
     * @param voice      Голос
     * @param voiceNames Соответствие идентификаторов названиям
     * @return Имя для отображения
     */
    public static String buildVoiceDisplayName(Voice voice, LinkedHashMap voiceNames) {
        // Uses the mapped display name when there is one, otherwise the raw voice name. It then
        // appends "(+)" for installed or "(-)" for not installed.
        final String voiceName = voice.getName();
        String displayName = (String) voiceNames.get(voiceName);
        if (displayName == null) {
            displayName = voiceName;
        }
        displayName = displayName + ' ' + (isInstalled(voice) ?
                "(+)"
                : "(-)");

        Log.d("SpeechVoice___", "buildVoiceDisplayName: " + voiceName + "=" + displayName);
        return displayName;
    }
}
