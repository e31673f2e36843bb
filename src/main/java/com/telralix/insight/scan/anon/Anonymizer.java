package com.telralix.insight.scan.anon;

/**
 * Made by the caller of a scan and handed on to every scan that it starts; nothing in the scan
 * calls a member of it.
 */
public class Anonymizer
{
}
