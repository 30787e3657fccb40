package app.scheduling

typealias TaskScheduler = JobScheduler2
