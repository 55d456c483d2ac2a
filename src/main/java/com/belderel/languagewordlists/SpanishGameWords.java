/*
 * Holds only data: a single two-dimensional array of lowercase Spanish words, grouped by word
 * length and read by index, with no methods.
 */
package com.belderel.languagewordlists;

/**
 * Common Spanish words for the games, in five tiers from short to long words; a game picks the
 * tier by its level.
 */
public class SpanishGameWords {

	/**
	 * Tiers run 2–3, 4, 5, 6–7 and 8–12 letters. Letters such as ñ (mañana, pequeño) and accented
	 * vowels (más, música, habitación) can be picked, so a letter need not be ASCII. The compiler
	 * must read this file in its saved encoding. The field is public and not final.
	 */
	public static String[][] wordsArray = {
		{
			"el", "la", "de", "que", "en", "un", "ser", "se", "no", "por", "con", "su", "al", "lo",
			"más", "mi", "yo", "tu", "sin", "dos", "hay", "ver", "dar", "muy", "sol", "mar", "pan",
			"hoy"
		},
		{
			"para", "como", "pero", "este", "todo", "casa", "vida", "bien", "ella", "algo", "dijo",
			"agua", "cada", "otro", "mano", "hora", "mesa", "nada", "solo", "gato", "luna", "amor",
			"rojo", "azul", "alto", "bajo", "cama"
		},
		{
			"mundo", "mujer", "hasta", "desde", "sobre", "entre", "donde", "mucho", "libro",
			"noche", "padre", "madre", "ahora", "verde", "perro", "playa", "calle", "fuego",
			"tarde", "nuevo", "poder", "hacer", "decir", "bueno", "joven", "papel"
		},
		{
			"tiempo", "siempre", "ciudad", "persona", "trabajo", "escuela", "familia", "momento",
			"palabra", "mañana", "hermano", "pequeño", "caballo", "ventana", "camino", "cuerpo",
			"viento", "música", "comida", "nombre"
		},
		{
			"importante", "diferente", "información", "desarrollo", "universidad", "conocimiento",
			"naturaleza", "comunidad", "experiencia", "estudiante", "pensamiento", "biblioteca",
			"computadora", "necesario", "habitación", "maravilloso", "temperatura", "aeropuerto",
			"restaurante", "historia"
		}
	};
}
