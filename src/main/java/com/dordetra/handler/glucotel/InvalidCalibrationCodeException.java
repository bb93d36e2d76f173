package com.dordetra.handler.glucotel;

/** Exception thrown when a calibration code is invalid. */
public class InvalidCalibrationCodeException extends Exception
{
}
