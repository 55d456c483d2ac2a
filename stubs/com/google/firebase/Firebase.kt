// Stand-in for Firebase's entry object (Firebase Analytics is not served by the registries here).
// Only what FirebaseManager reaches through it.
package com.google.firebase

object Firebase
