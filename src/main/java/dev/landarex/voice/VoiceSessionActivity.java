package dev.landarex.voice;

import dev.landarex.core.voice.VoiceEntry;

public final class VoiceSessionActivity extends Hilt_VoiceSessionActivity {
   public static final int $stable = 0;

   @Override
   public VoiceEntry getEntry() {
      return VoiceEntry.WHEEL_KEY;
   }
}
