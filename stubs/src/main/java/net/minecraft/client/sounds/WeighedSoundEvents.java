// Stand-in for Minecraft's WeighedSoundEvents: the sound files one sound event may play.
package net.minecraft.client.sounds;

import java.util.List;

public record WeighedSoundEvents(List<String> sounds) {
}
