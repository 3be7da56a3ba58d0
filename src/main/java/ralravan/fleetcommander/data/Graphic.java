/*
 * Animates one map effect (gun smoke, hit, fire, ship or stack smoke, wake, splash or torpedo) as
 * a Google Maps ground overlay. A constructor sets the lifetime, growth rate and minimum zoom for
 * the type. The caller must give it options through setOverlayOptions and call createOverlay
 * before UpdateTime can change anything on screen. Each UpdateTime call adds the elapsed time,
 * edits image, size, transparency, visibility or position on the shared options, then deletes the
 * overlay and re-adds it from those options. UpdatePosition moves effects that stay attached to a
 * ship.
 */
package ralravan.fleetcommander.data;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import ralravan.fleetcommander.ImageControl;
import ralravan.fleetcommander.MainActivity;
import ralravan.fleetcommander.R;
import ralravan.fleetcommander.Utilities;
import ralravan.fleetcommander.utils.QuestionDialog;

import java.util.EnumSet;
import java.util.UUID;

public class Graphic {

	public LatLng position = null;
	public LatLng relativePos = null;
	protected GroundOverlay overlay = null;
	protected GroundOverlayOptions options = null;
	/**
	 * Uses the Maps overlay scale, where 0 is opaque and 1 is fully transparent.
	 */
	public float transparency = 0.05f;

	private MainActivity act = null;
	/**
	 * Frame counter for the HIT, fire and smoke animations; it wraps back to 0 for fire and smoke.
	 */
	private int stage = 0;

	public TYPE type;
	private double xMeters;
	private double yMeters;
	public long totalElapsedTime;
	/**
	 * Lifetime in milliseconds; UpdateTime divides totalElapsedTime by it to get the fade ratio.
	 */
	private long timeTillDisapated;
	public String id = UUID.randomUUID().toString();
	/**
	 * Fraction by which width and height grow on each fading UpdateTime call, so growth compounds
	 * per call.
	 */
	private double expRate;
	/**
	 * The overlay is hidden while the map zoom is below this value.
	 */
	public int minZoom;

	// TORPEDO vars
	private double bearing;
	private double speed;
	public double maxRange;
	public double distanceTraveled;

	public Graphic() {
	}

	public enum TYPE {
		GUNSMOKE(0), HIT(1), FIRE(2), SHIPSMOKE(3), WAKE(3), SPLASH(5), POINT(
				6), SINKINGFIRE(7), SINKINGSHIPSMOKE(8), STACKSMOKE(9), TORPEDO(
				10);

		private static final int amount = EnumSet.allOf(TYPE.class).size();
		private final int id;

		/**
		 * Indexed by ordinal, which follows declaration order, not by the id passed to each
		 * constant.
		 */
		private static TYPE[] val = new TYPE[amount];
		static {
			for (TYPE q : EnumSet.allOf(TYPE.class)) {
				val[q.ordinal()] = q;
			}
		}

		private TYPE(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * Looks up by ordinal, so fromInt(5) returns SPLASH; a value outside 0 to 10 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static TYPE fromInt(int i) {
			return val[i];
		}
	}

	/**
	 * Builds a timed effect sized xMeters by yMeters and picks its lifetime, growth rate and
	 * minimum zoom from the type.
	 */
	public Graphic(MainActivity act, Graphic.TYPE type, LatLng pos,
			double xMeters, double yMeters) {
		this.act = act;
		this.type = type;
		this.position = pos;
		this.relativePos = pos;
		this.xMeters = xMeters;
		this.yMeters = yMeters;
		totalElapsedTime = 0;
		transparency = 0.0f;

		switch (type) {
		case GUNSMOKE:
			timeTillDisapated = 50 * 1000;
			expRate = 0.05;
			minZoom = 12;
			break;
		case HIT:
			timeTillDisapated = 30 * 1000;
			// smaller the object here, the faster it disappears
			if (xMeters < 50)
				timeTillDisapated /= 2;
			expRate = 0.05;
			minZoom = 12;
			break;
		case FIRE:
			timeTillDisapated = 90 * 1000;
			expRate = 0;
			minZoom = 12;
			break;
		case SHIPSMOKE:
			timeTillDisapated = 60 * 2 * 1000;
			expRate = 0;
			minZoom = 12;
			break;
		case WAKE:
			timeTillDisapated = 15 * 1000;
			expRate = 0.03;
			minZoom = 13;
			break;
		case SPLASH:
			timeTillDisapated = 10 * 1000;
			expRate = 0.03;
			minZoom = 15;
			break;
		case SINKINGFIRE:
			// This lifetime needs almost 278 hours of elapsed time to run out, so in practice the
			// fire stays.
			timeTillDisapated = 999999999;
			expRate = 0;
			minZoom = 12;
			break;
		case SINKINGSHIPSMOKE:
			timeTillDisapated = 999999999;
			expRate = 0;
			minZoom = 12;
			break;
		case STACKSMOKE:
			timeTillDisapated = 60 * 1 * 1000;
			// Starts halfway through its 60 s life, so the first ratio is 0.5, which matches the
			// starting transparency of 0.5.
			totalElapsedTime = timeTillDisapated / 2;
			expRate = 0.05;
			minZoom = 12;
			transparency = 0.5f;
			break;

		// Types not listed, such as POINT, keep expRate 0 and minZoom 0.
		default:
			timeTillDisapated = 10 * 1000;
			break;
		}

	}

	/**
	 * Builds a moving effect with a fixed 4 by 30 m footprint. relativePos is null, so
	 * UpdatePosition must not use it, and it doesn't for TORPEDO.
	 */
	public Graphic(MainActivity act, Graphic.TYPE type, LatLng pos,
			double bearing, double speed, double maxRange) {
		this.act = act;
		this.type = type;
		this.position = pos;
		this.relativePos = null;
		this.xMeters = 4;
		this.yMeters = 30;
		totalElapsedTime = 0;
		transparency = 0.0f;
		this.bearing = bearing;
		this.speed = speed;
		this.maxRange = maxRange;

		switch (type) {
		case TORPEDO:
			timeTillDisapated = 999999999;
			expRate = 0;
			minZoom = 12;
			break;

		default:
			timeTillDisapated = 10 * 1000;
			break;
		}

	}

	/**
	 * Adds relativePos to the ship position, in degrees, for effects that follow a ship. It needs
	 * a created overlay.
	 */
	public void UpdatePosition(LatLng shipPos) {
		switch (type) {
		case GUNSMOKE:
		case WAKE:
		case STACKSMOKE:
		case TORPEDO:
			// these do not follow the ship
			break;

		default:
			double lat = shipPos.latitude + relativePos.latitude;
			double lng = shipPos.longitude + relativePos.longitude;
			overlay.setPosition(new LatLng(lat, lng));
			break;
		}
	}

	public void UpdateTime(final GoogleMap map, long elapsedTime, int zoom) {

		try {

			// The ratio is worked out after the time is added, so the first call already shows
			// progress.
			totalElapsedTime += elapsedTime;
			double ratio = (double) totalElapsedTime / (double) timeTillDisapated;
			boolean change = false;

			if (overlay != null) {
				switch (type) {
				case HIT:
					// The first call only advances stage; later calls after 600 ms switch the
					// image to smoke.
					if (totalElapsedTime > 600 && stage > 0) {
						options.image(ImageControl.smoke);
						change = true;
					}
					stage++;
					break;
				case SINKINGFIRE:
				case FIRE:
					// Cycles through three fire frames with slightly different sizes, giving a
					// flicker over calls 0, 1 and 2.
					switch (stage) {
					case 0:
						options.image(ImageControl.fire_1);
						options.position(overlay.getPosition(), (float) xMeters,
								(float) yMeters);
						break;
					case 1:
						options.image(ImageControl.fire_2);
						options.position(overlay.getPosition(),
								(float) xMeters * 1.2f,
								(float) yMeters * 0.9f);
						break;
					case 2:
						options.image(ImageControl.fire_3);
						options.position(overlay.getPosition(),
								(float) xMeters * 0.85f,
								(float) yMeters * 1.2f);
						break;
					}
					stage++;
					if (stage > 2)
						stage = 0;

					// Fire never fades by ratio; it becomes invisible only once its lifetime is
					// over.
					if (totalElapsedTime > timeTillDisapated)
						transparency = 1.0f;
					options.transparency(transparency);

					change = true;
					break;
				case SINKINGSHIPSMOKE:
				case SHIPSMOKE:
					options.image(ImageControl.smoke);
					// Switches between four sizes and transparencies to make smoke billow; xMeters
					// and yMeters are overwritten here.
					switch (stage) {
					case 0:
						this.xMeters = 200;
						this.yMeters = 200;
						transparency = 0.4f;
						break;
					case 1:
						this.xMeters = 250;
						this.yMeters = 225;
						transparency = 0.5f;
						break;
					case 2:
						this.xMeters = 210;
						this.yMeters = 250;
						transparency = 0.4f;
						break;
					case 3:
						this.xMeters = 290;
						this.yMeters = 270;
						transparency = 0.5f;
						break;
					}
					stage++;
					if (stage > 3)
						stage = 0;
					options.position(overlay.getPosition(), (float) xMeters,
							(float) yMeters);

					if (totalElapsedTime > timeTillDisapated)
						transparency = 1.0f;
					options.transparency(transparency);
					change = true;

					break;
				case SPLASH:
					if (totalElapsedTime > 1000 && totalElapsedTime < 2000) {
						options.image(ImageControl.splash_2);
						change = true;
					} else if (totalElapsedTime > 5000) {
						options.image(ImageControl.splash_3);
						change = true;
					}
					break;
				case TORPEDO:
					// Convert milliseconds to hours
					double hours = elapsedTime / 3600000.0;
					if (hours < 0)
						hours = 0;

					// Convert knots to kilometers per hours
					double distance = speed * 1.852 * hours;

					LatLng pos = Utilities
							.calculateNewPostionFromBearingDistance(
									overlay.getPosition(), bearing, distance);
					overlay.setPosition(pos);
					position = pos;
					distanceTraveled += distance;
					change = true;
					break;

				}

				// Only a switch across minZoom counts as a change, so visibility alone doesn't
				// rebuild the overlay each tick.
				boolean isVisible = this.options.isVisible();

				if (zoom >= this.minZoom) {
					if (!isVisible) {
						this.options.visible(true);
						change = true;
					}
				} else {
					if (isVisible) {
						this.options.visible(false);
						change = true;
					}
				}
			}

			// Non-fire, non-smoke types fade in line with their age. For example, gun smoke 10 s
			// into its 50 s life gets transparency 0.2, and its current size grows by 5%.
			if (type != TYPE.FIRE && type != TYPE.SINKINGFIRE
					&& type != TYPE.SHIPSMOKE && type != TYPE.SINKINGSHIPSMOKE
					&& ratio > 0) {
				if (ratio < 1) {
					if (overlay != null) {
						transparency = (float) ratio;
						double x = overlay.getWidth();
						double y = overlay.getHeight();
						LatLng pos = overlay.getPosition();
						x += x * expRate;
						y += y * expRate;

						options.transparency(transparency);
						options.position(pos, (float) x, (float) y);
						change = true;
					}
				} else {
					// Past its lifetime the field alone is set to 1; options are not touched here.
					transparency = 1.0f;
				}
			}

			// All edits are made on options, so the overlay is rebuilt from them to show the
			// changes.
			if (change) {
				deleteOverlay();
				createOverlay(map);
			}
		} catch (Exception e) {
			// Any failure during the update shows the message in a dialog; choosing the positive
			// button quits the activity.
			final QuestionDialog d;
			d = new QuestionDialog(this.act, "Graphic", e.getMessage(), "Yes",
					"No", false);

			View.OnClickListener listen = new View.OnClickListener() {
				@Override
				public void onClick(View btn) {

					d.dismiss();
					if (btn.getId() == R.id.btnPositive) {
						act.Quit();

					}

				}
			};
			d.setListener(listen);
			d.show();

		}

	}

	public void createOverlay(GoogleMap map) {
		// Replaces the stored overlay reference with a new one made from the current options.
		overlay = map.addGroundOverlay(options);
	}

	public void deleteOverlay() {
		// Removes the overlay from the map but keeps the reference until createOverlay replaces
		// it.
		if (overlay != null)
			overlay.remove();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		// Changes only the field; the overlay on the map is not moved.
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getyMeters() {
		return yMeters;
	}

	public void setyMeters(double yMeters) {
		this.yMeters = yMeters;
	}

	public double getxMeters() {
		return xMeters;
	}

	public void setxMeters(double xMeters) {
		this.xMeters = xMeters;
	}

	public GroundOverlayOptions getOverlayOptions() {
		return options;
	}

	public void setOverlayOptions(GroundOverlayOptions options) {
		this.options = options;
	}

	public long getTimeTillDisapated() {
		return timeTillDisapated;
	}

	public void setTimeTillDisapated(long timeTillDisapated) {
		this.timeTillDisapated = timeTillDisapated;
	}

	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float tranparency) {
		this.transparency = tranparency;
	}

}
