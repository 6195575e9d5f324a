/*
 * Builds a sequence from the segments via fromSegments and inserts it, returning the DAO's result.
 */
package com.example.data.repository

import com.example.data.model.AbSegment
import com.example.data.model.AbSequence

suspend fun MusicRepository.saveAbSequence(name: String, description: String, segments: List<AbSegment>) =
    dao.insertAbSequence(AbSequence.fromSegments(name = name, description = description, segments = segments))
