package app.sdk.data.config

typealias DataShareConsentStore = app.location.ConsentStorage
