package com.synevik.library.repository.models.socket

/**
 * The typing event as parsed from the socket; handed to listeners as a TypingUser.
 */
class SocketTyping : TypingUser()
