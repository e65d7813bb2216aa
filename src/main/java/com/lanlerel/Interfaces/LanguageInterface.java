/*
 * Maps the device's language to the language code the game uses, falling back to a default when
 * the language has no entry. The map starts with four entries and grows through AddLanguage, or is
 * replaced together with a new default by Set. GetLanguage reads the current locale's language and
 * looks it up. IsUSorCanadianRegion separately checks the locale against three fixed locales.
 */
package com.lanlerel.Interfaces;

import com.lanlerel.px.PXInterface;

import java.util.HashMap;
import java.util.Locale;

public class LanguageInterface extends PXInterface
{
	protected String mDefaultLanguage = "eng";
	protected HashMap<String, String> mSupportedLanguages = new HashMap<String, String>();

	public LanguageInterface()
	{
		mSupportedLanguages.put("fr", "fr");
		mSupportedLanguages.put("de", "ger");
		mSupportedLanguages.put("it", "ita");
		mSupportedLanguages.put("es", "spa");
	}

	// Adds a mapping from a system language code to a game language
	public void AddLanguage(String code, String value)
	{

		mSupportedLanguages.put(code, value);
	}

	//--------------------------------------------
	// PXInterface Methods
	//--------------------------------------------

	@Override
	public String getTypeName()
	{
		return "Language";
	}

	//--------------------------------------------
	// Language Methods
	//--------------------------------------------

	public String GetLanguage()
	{
		return GetLanguage(m_Activity.getResources().getConfiguration().locale.getLanguage());
	}

	protected String GetLanguage(String pLanguage)
	{
		String result;

		// A null map, which Set can install, makes every language map to the default.
		if (mSupportedLanguages == null)
		{
			result = mDefaultLanguage;
		}
		else
		{
			// E.g. "de" gives "ger", while "pt" has no entry and gives "eng", unless Set changed
			// the default.
			result = mSupportedLanguages.get(pLanguage);
			if (result == null)
				result = mDefaultLanguage;
		}

		return result;
	}

	public boolean IsUSorCanadianRegion()
	{
		boolean result = false;
		if (m_Activity != null)
		{
			Locale locale = m_Activity.getResources().getConfiguration().locale;
			
			// Locale.equals also compares the country, so en_CA, fr_CA and en_US match but en_GB
			// does not.
			result = Locale.CANADA.equals(locale) || Locale.CANADA_FRENCH.equals(locale) || Locale.US.equals(locale); 
		}

		return result;
	}

	public void Set(HashMap<String, String> pGameLanguage, String pDefaultLanguage)
	{
		mDefaultLanguage = pDefaultLanguage;
		mSupportedLanguages = pGameLanguage;
	}
}
