/*
 * Voice session activity whose sole override reports VoiceEntry.WHEEL_KEY as its entry.
 */
package dev.landarex.voice;

import dev.landarex.core.voice.VoiceEntry;

public final class VoiceSessionActivity extends Hilt_VoiceSessionActivity {

   @Override
   public VoiceEntry getEntry() {
      return VoiceEntry.WHEEL_KEY;
   }
}
