/*
 * Holds only data: a single two-dimensional array of German words, grouped by word length and read
 * by index, with no methods.
 */
package com.belderel.languagewordlists;

/**
 * Common German words for the games, in five tiers from short to long words; a game picks the
 * tier by its level.
 */
public class GermanGameWords {

	/**
	 * Tiers run 2–3, 4, 5, 6–7 and 8–13 letters. Nouns are written in lower case too (haus, mann),
	 * so every letter here is lowercase. Words with ü, ö, ä and ß (fünf, schön, straße) give
	 * non-ASCII letters, and Character.toUpperCase leaves ß unchanged because it has no
	 * single-char upper case. The field is public and not final, so it can be replaced from
	 * anywhere.
	 */
	public static String[][] wordsArray = {
		{
			"der", "die", "das", "und", "ein", "ist", "zu", "in", "es", "im", "er", "sie", "wir",
			"ihr", "mit", "von", "den", "dem", "auf", "aus", "bei", "nur", "war", "was", "wie",
			"wo", "ja", "gut", "neu", "alt", "see"
		},
		{
			"auch", "nach", "wird", "sich", "haus", "mann", "frau", "kind", "hund", "ball", "baum",
			"buch", "jahr", "zeit", "hier", "dort", "sehr", "gern", "viel", "noch", "oder", "aber",
			"dann", "weil", "wenn", "zwei", "drei", "vier", "fünf", "acht", "gelb", "blau"
		},
		{
			"haben", "sagen", "gehen", "nacht", "stadt", "stuhl", "tisch", "vater", "katze",
			"blume", "sonne", "licht", "musik", "essen", "immer", "heute", "schön", "klein",
			"leben", "liebe", "apfel", "brief", "platz", "vogel", "farbe", "spiel", "woche",
			"abend"
		},
		{
			"mutter", "kommen", "wasser", "schule", "himmel", "freund", "garten", "fenster",
			"familie", "morgen", "sprache", "straße", "zimmer", "kuchen", "sommer", "winter",
			"wetter", "bruder", "zeitung", "kinder", "arbeit", "wohnung", "urlaub", "lehrer",
			"spielen", "fahren", "lachen"
		},
		{
			"geschichte", "entwicklung", "regierung", "information", "wissenschaft",
			"gesellschaft", "krankenhaus", "bibliothek", "universität", "temperatur", "frühstück",
			"geburtstag", "weihnachten", "nachmittag", "zusammen", "flugzeug", "schmetterling",
			"verantwortung", "unterschied", "möglichkeit", "freundschaft", "erfahrung",
			"landschaft"
		}
	};
}
