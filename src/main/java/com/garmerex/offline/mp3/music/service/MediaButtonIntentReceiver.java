/*
 * Turns headset and lock-screen media key broadcasts, and the broadcast sent when audio is about
 * to become noisy, into ServiceCommand values delivered to MusicServiceLocal by startService with
 * the action ACTION_MEDIA_KEY_EVENT_ALM. Static fields keep press timing across separate onReceive
 * calls, so a key's down and up events can be paired and a quick second press of the headset hook
 * can be recognised. Only the first down event of a press sends a command; the up event clears the
 * held flag.
 */
package com.garmerex.offline.mp3.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * Class used to control playback with the media button on a headset or the lock-screen
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

	/**
	 * Event time of the last press that sent a command; reset to 0 after a double press so a third
	 * quick press is not read as another double.
	 */
	private static long lastKeyTime = 0;
	/**
	 * True from a handled down event until the next up event; further downs while the key is held
	 * send nothing.
	 */
	private static boolean keyDown = false;
	private static boolean pauseHandled = false;

	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!pauseHandled) {
					pauseHandled = true;
				}
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// Sent when output is about to move to the speaker, for example when headphones are pulled
		// out; playback is paused.
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
			Intent i = new Intent(context, MusicServiceLocal.class);
			i.setAction("ACTION_MEDIA_KEY_EVENT_ALM");
			i.putExtra("MEDIA_KEY_EVENT_ALM", ServiceCommand.CMDPAUSE);
			try {
				context.startService(i);
			} catch (Exception ex) {
			}
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null) {
				return;
			}

			int keycode = event.getKeyCode();
			int action = event.getAction();
			long eventtime = event.getEventTime();

			// single quick press: pause/resume.
			// double press on the headset hook: next track

			ServiceCommand command = null;

			switch (keycode) {
			case KeyEvent.KEYCODE_MEDIA_STOP:
				command = ServiceCommand.CMDSTOP;
				break;
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				command = ServiceCommand.CMDTOGGLEPAUSE;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				command = ServiceCommand.CMDNEXT;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				command = ServiceCommand.CMDPREVIOUS;
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				command = ServiceCommand.CMDPAUSE;
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				command = ServiceCommand.CMDPLAY;
				break;
			}
			if (command != null) {
				if (action == KeyEvent.ACTION_DOWN) {
					if (keyDown) {
						// A play key held more than a second after its first press posts message
						// 1; the matching up event removes it again.
						if ((command == ServiceCommand.CMDTOGGLEPAUSE || command == ServiceCommand.CMDPLAY)
								&& lastKeyTime != 0 && eventtime - lastKeyTime > 1000) {
							handler.sendMessage(handler.obtainMessage(1, context));
						}
					} else if (event.getRepeatCount() == 0) {

						Intent i = new Intent(context, MusicServiceLocal.class);
						i.setAction("ACTION_MEDIA_KEY_EVENT_ALM");
						// Shortcut handling: two quick presses of the headset
						// hook invoke 'next'
						if (keycode == KeyEvent.KEYCODE_HEADSETHOOK && eventtime - lastKeyTime < 300) {
							i.putExtra("MEDIA_KEY_EVENT_ALM", ServiceCommand.CMDNEXT);
							try {
								context.startService(i);
							} catch (Exception e) {
							}
							lastKeyTime = 0;
						} else {
							i.putExtra("MEDIA_KEY_EVENT_ALM", command);
							try {
								context.startService(i);
							} catch (Exception e) {
							}
							lastKeyTime = eventtime;
						}
						pauseHandled = false;
						keyDown = true;
					}
				} else {

					handler.removeMessages(1);
					keyDown = false;
				}
				// Keeps lower-priority receivers of an ordered broadcast from also acting on a key
				// that was mapped here.
				if (isOrderedBroadcast()) {
					abortBroadcast();
				}
			}
		}
	}
}
