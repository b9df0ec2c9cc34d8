/*
 * Agreement addresses follow the same base-URL system property that the API service reads, with a
 * built-in fallback. Each address is that base plus agreement/<name>.html.
 */
package config

import app.network.ApiService

/**
 * The agreement pages, served next to the backend the app talks to.
 */
object AppConfig {
    private fun page(name: String): String =
        System.getProperty(ApiService.ApiServiceFactory.BASE_URL_PROPERTY, "https://api.shortvideo.example/camera-api/") +
                "agreement/$name.html"

    fun membersUrl() = page("members")

    fun registerUrl() = page("register")

    fun privacyUrl() = page("privacy")
}
