package se.pelrabex.mt.backend.dto.input;

import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class InputFieldPropertyFilter extends SimpleBeanPropertyFilter {
}
