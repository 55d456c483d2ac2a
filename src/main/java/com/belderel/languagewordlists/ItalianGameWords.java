/*
 * Holds only data: a single two-dimensional array of lowercase Italian words, grouped by word
 * length and read by index, with no methods.
 */
package com.belderel.languagewordlists;

/**
 * Common Italian words for the games, in five tiers from short to long words; a game picks the
 * tier by its level.
 */
public class ItalianGameWords {

	/**
	 * Tiers run 2–3, 4, 5, 6–7 and 8–13 letters. Several words end in an accented vowel (più, già,
	 * perché, università), so a picked letter may be non-ASCII and only matches the same char. The
	 * compiler must read this file in its saved encoding to keep those letters. The field is
	 * public and not final.
	 */
	public static String[][] wordsArray = {
		{
			"il", "la", "di", "che", "un", "per", "non", "con", "da", "in", "su", "io", "tu",
			"lui", "lei", "noi", "voi", "mio", "tuo", "suo", "poi", "qui", "più", "già", "ora",
			"tre", "due", "blu", "re", "sei"
		},
		{
			"sono", "come", "casa", "vita", "cosa", "bene", "dove", "mano", "sole", "mare", "luna",
			"cane", "pane", "vino", "rosa", "ieri", "oggi", "otto", "nove", "anno", "ogni", "poco",
			"dopo", "fino", "alto", "vero", "sera"
		},
		{
			"tutto", "tempo", "mondo", "donna", "gatto", "dieci", "amico", "acqua", "libro",
			"porta", "notte", "paese", "terra", "parte", "primo", "forse", "madre", "padre",
			"fiore", "nuovo", "verde", "rosso", "bello", "treno", "piano", "festa", "cuore",
			"lungo", "molto"
		},
		{
			"sempre", "perché", "lavoro", "grande", "ancora", "giorno", "strada", "scuola",
			"ragazzo", "bambino", "persona", "domani", "cavallo", "sorella", "cucina", "musica",
			"uccello", "stanza", "viaggio", "cammino", "parola", "mattina"
		},
		{
			"importante", "differente", "informazione", "conoscenza", "esperienza", "università",
			"biblioteca", "ristorante", "temperatura", "comunità", "naturalmente", "generalmente",
			"probabilmente", "specialmente", "insegnante", "settimana", "primavera", "matrimonio",
			"compleanno", "sviluppo"
		}
	};
}
