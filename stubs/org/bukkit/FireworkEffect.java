// Stand-in for Bukkit's FireworkEffect and its builder.
package org.bukkit;

public class FireworkEffect {
	public enum Type {
		BURST
	}

	private final Color color, fade;
	private final Type type;

	private FireworkEffect(Color color, Color fade, Type type) {
		this.color = color;
		this.fade = fade;
		this.type = type;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return type + " " + color + (fade == null ? "" : " fade " + fade);
	}

	public static class Builder {
		private Color color, fade;
		private Type type;

		public Builder withColor(Color color) {
			// Replaces the colour, unlike Bukkit's builder, which adds each colour to a list.
			this.color = color;
			return this;
		}

		public Builder withFade(Color fade) {
			this.fade = fade;
			return this;
		}

		public Builder with(Type type) {
			this.type = type;
			return this;
		}

		public FireworkEffect build() {
			return new FireworkEffect(color, fade, type);
		}
	}
}
