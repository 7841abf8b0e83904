/*
 * Speaks workout figures through Android text-to-speech. speakTrainingParameters builds one
 * sentence from the training values whose audio cues are enabled in the setting, then hands it to
 * speak. speak picks a voice language from the app locale and queues the text. A progress listener
 * pauses the music player by broadcast when an utterance starts while music is playing, and
 * resumes it when the utterance ends or fails. isMusicPaused, shared between those callbacks,
 * makes sure a resume is sent only after this class has paused the music.
 */
package com.garrerio.bluetooth.le.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.entity.Setting;
import com.garrerio.bluetooth.le.orm.entity.Training;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("NewApi")
public class IMVoice implements TextToSpeech.OnInitListener {
	/**
	 * Parameter map passed to every speak call. The utterance id it carries is what makes the
	 * engine report start and done to the progress listener.
	 */
	HashMap<String, String>	mMap		= new HashMap<String, String>();
	private TextToSpeech	textToSpeech;
	private Context			context;
	private Setting			setting;

	/**
	 * Set only when this class paused the music, so speech that began with no music playing sends
	 * no resume.
	 */
	private boolean			isMusicPaused	= false;

	@SuppressLint("NewApi")
	public IMVoice(Context context, Setting setting) {
		this.setting = setting;
		this.context = context;
		textToSpeech = new TextToSpeech(context, this);
		// onInit switches to US English on success, and speak sets the language again on each
		// call, so this choice does not last.
		textToSpeech.setLanguage(Locale.getDefault());
		int result = textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

			@Override
			public void onDone(String utteranceId) {
				// Resume the music paused when speech started
				if (IMVoice.this.setting.isAudioCueMusicPause() && isMusicPaused) {
					isMusicPaused = false;

					resumeMusic();
				}
			}

			@Override
			public void onError(String utteranceId) {
				// Treats a failed utterance like a finished one, so music paused at its start is
				// still resumed.
				onDone(utteranceId);
			}

			@Override
			public void onStart(String utteranceId) {
				if (IMVoice.this.setting.isAudioCueMusicPause()) {

					AudioManager am = (AudioManager) IMVoice.this.context.getSystemService(Context.AUDIO_SERVICE);
					// Pauses only when something is actually playing; otherwise the flag stays
					// false and onDone sends nothing.
					if (am.isMusicActive()) {
						Log.d("###", "music active");

						isMusicPaused = true;
						pauseMusic();

					}
				}
			}

			void pauseMusic() {
				Intent freshIntent = new Intent();
				freshIntent.setAction("com.android.music.musicservicecommand.pause");
				freshIntent.putExtra("command", "pause");
				IMVoice.this.context.sendBroadcast(freshIntent);
			}

			void resumeMusic() {
				Intent freshIntent = new Intent();
				// togglepause flips the player state, so it must be sent only after a matching
				// pause, which the isMusicPaused check ensures.
				freshIntent.setAction("com.android.music.musicservicecommand.togglepause");
				freshIntent.putExtra("command", "togglepause");
				IMVoice.this.context.sendBroadcast(freshIntent);
			}
		});

		Log.d("###", String.format("setProgressListener %d", result));
	}

	public void speak(String toSpeak) {

		if (setting.isAudiocue()) {

			Locale locale = context.getResources().getConfiguration().locale;
			String language = locale.getLanguage();

			// -999 marks that no listed language matched. For example, "es" leaves it unchanged,
			// and the fallback below picks US English.
			int ret = -999;
			if (language.equals("fr")) {
				ret = textToSpeech.setLanguage(Locale.FRANCE);
			} else if (language.equals("de")) {
				ret = textToSpeech.setLanguage(Locale.GERMAN);
			} else if (language.equals("zh")) {
				ret = textToSpeech.setLanguage(Locale.CHINA);
			} else if (language.equals("en")) {
				ret = textToSpeech.setLanguage(Locale.US);
			}
			// Fall back to US English when the language is unknown or unsupported
			if (ret == -999 || ret == TextToSpeech.LANG_NOT_SUPPORTED || ret == TextToSpeech.LANG_MISSING_DATA) {
				textToSpeech.setLanguage(Locale.US);
			}

			mMap.put("utteranceId", "messageID");
			// QUEUE_ADD appends this text behind any utterance still playing instead of cutting
			// that utterance off.
			textToSpeech.speak(toSpeak, TextToSpeech.QUEUE_ADD, mMap);
		}
	}

	public void speakTrainingParameters(Training training) {

		if (setting.isAudiocue()) {

			// Each enabled cue appends "label : value. " to this string, so the spoken order
			// follows the order of the checks below.
			String toSpeak = "";

			if (setting.isAudioCueSpeed() && training.getSpeed() > 0) {
				toSpeak = String
						.format("%s%s : %s. ", toSpeak, context.getResources().getString(R.string.voiceSpeed), getStringFromSpeed(training.getSpeed()));
			}

			if (setting.isAudioCueSpeedAvg() && training.getSpeedAvg() > 0) {
				toSpeak = String.format("%s%s : %s. ", toSpeak, context.getResources().getString(R.string.voiceSpeedAvg),
						getStringFromSpeed(training.getSpeedAvg()));
			}

			// The int cast skips distances under one meter, which would otherwise format to an
			// empty string.
			if (setting.isAudioCueDistance() && (int) training.getDistance() > 0) {
				toSpeak = String
						.format("%s%s : %s. ", toSpeak, context.getResources().getString(R.string.voiceDistance), getStringFromDistance(training.getDistance()));
			}

			// Time has no value check, so a zero time is spoken as its label with an empty value.
			if (setting.isAudioCueTime()) {
				toSpeak = String.format("%s%s : %s. ", toSpeak, context.getResources().getString(R.string.voiceTime),
						getStringFromTime((long) training.getTimeInSec()));
			}

			if (setting.isAudioCueCalories() && training.getCalories() > 0) {
				toSpeak = String.format("%s%s : %d. ", toSpeak, context.getResources().getString(R.string.voiceCalories), (int) training.getCalories());
			}

			if (setting.isAudioCuePace() && training.getPace() > 0) {
				toSpeak = String.format("%s%s : %s. ", toSpeak, context.getResources().getString(R.string.voicePace),
						getStringFromPace(training.getPace()));
			}
			if (setting.isAudioCueHeartRate() && training.getHeart() > 0) {
				toSpeak = String.format("%s%s %d %s. ", toSpeak, context.getResources().getString(R.string.voiceHeartRate), (int) training.getHeart(),
						context.getResources().getString(R.string.heartrate_unit_voice));
			}
			if (setting.isAudioCueHeartRateAvg() && training.getHeartAvg() > 0) {

				toSpeak = String
						.format("%s%s %d %s. ", toSpeak, context.getResources().getString(R.string.voiceHeartRateAvg), (int) training.getHeartAvg(),
								context.getResources().getString(R.string.heartrate_unit_voice));
			}

			if (setting.isAudioCuePower() && training.getPower() > 0) {
				toSpeak = String.format("%s%s %d %s. ", toSpeak, context.getResources().getString(R.string.voicePower), (int) training.getPower(), context
						.getResources().getString(R.string.watt));
			}
			if (setting.isAudioCuePowerAvg() && training.getPowerAvg() > 0) {
				toSpeak = String.format("%s%s %d %s. ", toSpeak, context.getResources().getString(R.string.voicePowerAvg), (int) training.getPowerAvg(),
						context.getResources().getString(R.string.watt));
			}
			if (setting.isAudioCueCadence() && training.getCadence() > 0) {
				toSpeak = String.format("%s%s %d. ", toSpeak, context.getResources().getString(R.string.voiceCadence), (int) training.getCadence());
			}

			// Goal progress is skipped for training type 1 and is spoken as a truncated
			// percentage; for example, a ratio of 0.456 gives 45. For Chinese, the number follows
			// the progress wording instead of coming before it.
			if (setting.isAudioCueGoalProgression() && training.getTrainingType() != 1) {

						Locale locale = context.getResources().getConfiguration().locale;
		if (locale.getLanguage().equals("zh")) {
			toSpeak = String.format("%s%s %s %d. ", toSpeak, context.getResources().getString(R.string.voiceGoalProgression), context.getResources().getString(R.string.goal_progress_voice),
					(int) (training.getObjectiveRatio() * 100));
		} else {
					toSpeak = String.format("%s%s %d %s. ", toSpeak, context.getResources().getString(R.string.voiceGoalProgression),
					 (int)(training.getObjectiveRatio() * 100), context.getResources().getString(R.string.goal_progress_voice));
		}

			}

			speak(toSpeak);
		}
	}

	private String getStringFromSpeed(double speed) {
		return Utils.formatSpeedForVoice(context, speed, 1, true);
	}

	public String getStringFromCadence(double cadence) {
		return Utils.formatCadence(cadence, true);
	}

	public String getStringFromPower(double power) {
		return Utils.formatPower(power, true);
	}

	public String getStringFromHeartRate(int heartRate) {
		return Utils.formatHeart(heartRate, true);
	}

	public String getStringFromPace(double pace) {
		return Utils.formatPaceForSpeech(context, pace);
	}

	public String getStringFromCalories(int calories) {
		return Utils.formatCalories(calories, true);
	}

	/**
	 * Turns a count of seconds into spoken hours, minutes and seconds. It uses the singular word
	 * for exactly one and leaves out any zero part. For 3725 it gives 1 hour, (3725 % 3600) / 60 =
	 * 2 minutes and 3725 % 60 = 5 seconds. For 65 it gives " 1 minute 5 seconds", with a leading
	 * space because the hour part is empty, and 0 gives "".
	 */
	public String getStringFromTime(long timeInterval) {
		String formattedString = "";
		if (timeInterval / 3600 > 0) {
			if ((timeInterval / 3600) < 2) {
				formattedString = timeInterval / 3600 + " " + context.getResources().getString(R.string.voiceHour);

			} else {
				formattedString = timeInterval / 3600 + " " + context.getResources().getString(R.string.voiceHours);
			}

		}

		if ((((timeInterval % 3600) / 60)) > 0) {
			if ((((timeInterval % 3600) / 60)) < 2) {
				formattedString += " " + ((timeInterval % 3600) / 60) + " " + context.getResources().getString(R.string.voiceMinute);
			} else {
				formattedString += " " + ((timeInterval % 3600) / 60) + " " + context.getResources().getString(R.string.voiceMinutes);
			}
		}

		if (((timeInterval % 60)) > 0 && ((timeInterval % 60)) < 2) {
			formattedString += " " + (timeInterval % 60) + " " + context.getResources().getString(R.string.voiceSecond);
		}

		if (((timeInterval % 60)) > 0 && ((timeInterval % 60)) >= 2) {
			formattedString += " " + (timeInterval % 60) + " " + context.getResources().getString(R.string.voiceSeconds);
		}

		return formattedString;
	}

	/**
	 * Metric distance is split into whole kilometers and truncated meters, joined by a space, with
	 * either part left out when zero; for example, 2350.7 gives 2 km and 350 m. Imperial distance
	 * is converted to miles with two decimals; for example, 5000 gives 3.11.
	 */
	public String getStringFromDistance(double distance) {
		String returnedString = "";

		if (setting.getProfile().isMetric()) {
			int iKm = (int) Math.floor(distance / 1000);
			double dRest = distance - iKm * 1000;
			int iM = (int) (dRest);

			if (iKm > 0) {
				returnedString = String.format("%d %s", iKm, context.getResources().getString(R.string.voiceKilometers));
			}
			if (iM > 0) {
				if (iKm > 0) {
					returnedString = String.format("%s ", returnedString);
				}
				returnedString = String.format("%s%d %s", returnedString, iM, context.getResources().getString(R.string.voiceMeters));
			}
		} else {
			// Kilometers to miles
			float miles = (float) (distance / 1000.0 * 0.6213712f);
			returnedString = String.format("%1.2f %s", miles, context.getResources().getString(R.string.voiceMiles));
		}

		return returnedString;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			textToSpeech.setLanguage(Locale.US);
		}
	}
}
