/*
 * Builds an EngineKey from the model, signature, target size, transformation map, resource and
 * transcode classes and options, passing each argument to the constructor unchanged.
 */
package app.core;

import java.util.Map;

class EntryFactory {
	EngineKey create(Object model, CacheKey signature, int width,int height, Map<Class<?>, ResourceTransformation<?>> transformations, Class<?> resourceClass, Class<?> transcodeClass, Options options) {
		return 	new EngineKey(model, signature,width,height, transformations, resourceClass, transcodeClass, options);
	}
}
