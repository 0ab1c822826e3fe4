package com.naver.ads.collect

import java.util.AbstractQueue

/** A first-in first-out queue of fixed capacity; adding to a full queue drops its oldest element. */
class CircularFifoQueue<E>(private val maxElements: Int) : AbstractQueue<E>() {

    private val elements = ArrayDeque<E>(maxElements)

    /** A queue as large as [collection], holding its elements in order. */
    constructor(collection: Collection<E>) : this(collection.size) {
        addAll(collection)
    }

    override val size: Int
        get() = elements.size

    override fun iterator(): MutableIterator<E> = elements.iterator()

    override fun offer(element: E): Boolean {
        if (maxElements <= 0) return false
        if (elements.size == maxElements) elements.removeFirst()
        elements.addLast(element)
        return true
    }

    override fun poll(): E? = elements.removeFirstOrNull()

    override fun peek(): E? = elements.firstOrNull()
}
