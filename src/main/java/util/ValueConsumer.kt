package util

typealias ValueConsumer = function.ValueCallback
