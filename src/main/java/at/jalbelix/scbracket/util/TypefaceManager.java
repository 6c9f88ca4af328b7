/*
 * Loads Roboto font files from the assets folder "font" on first request and caches each Typeface
 * per ETypeFace. The cache lives in a map held by a single lazily created instance, so later
 * requests for the same face return the same object without reading the asset again. The asset
 * manager comes from the application-wide StarSenseApplication instance.
 */
package at.jalbelix.scbracket.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.layout.ETypeFace;

import java.util.HashMap;
import java.util.Locale;

public class TypefaceManager
{
	private static TypefaceManager instance;
	private HashMap<ETypeFace, Typeface> mapTypeface = new HashMap<>();

	private TypefaceManager()
	{

	}

	public static TypefaceManager getInstance()
	{
		if (instance == null)
			instance = new TypefaceManager();

		return instance;
	}

	public Typeface getTypeface(ETypeFace eTypeFace)
	{
		// An ETypeFace that has no case below stores nothing. For such a value the method returns
		// null and repeats the lookup on every call.
		if (!mapTypeface.containsKey(eTypeFace))
		{
			AssetManager am = StarSenseApplication.getInstance().getApplicationContext().getAssets();

			switch (eTypeFace)
			{
				case Roboto_Regular:
				{
					mapTypeface.put(eTypeFace, Typeface.createFromAsset(am, String.format(Locale.US, "font/%s", "Roboto-Regular.ttf")));
					break;
				}
				case Roboto_Light:
				{
					mapTypeface.put(eTypeFace, Typeface.createFromAsset(am, String.format(Locale.US, "font/%s", "Roboto-Light.ttf")));
					break;
				}
				case Roboto_Bold:
				{
					mapTypeface.put(eTypeFace, Typeface.createFromAsset(am, String.format(Locale.US, "font/%s", "Roboto-Bold.ttf")));
					break;
				}
				case Roboto_Medium:
				{
					mapTypeface.put(eTypeFace, Typeface.createFromAsset(am, String.format(Locale.US, "font/%s", "Roboto-Medium.ttf")));
					break;
				}
				case Roboto_Black:
				{
					mapTypeface.put(eTypeFace, Typeface.createFromAsset(am, String.format(Locale.US, "font/%s", "Roboto-Black.ttf")));
					break;
				}
				case Roboto_BoldItalic:
				{
					mapTypeface.put(eTypeFace, Typeface.createFromAsset(am, String.format(Locale.US, "font/%s", "Roboto-BoldItalic.ttf")));
					break;
				}
			}
		}

		return mapTypeface.get(eTypeFace);
	}
}
