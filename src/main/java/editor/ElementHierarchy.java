/*
 * Builds a fixed tree. root holds viewElement, whose children are the main image and then
 * imageCrop, with cropEditor below imageCrop. Because of that order the image is drawn first, and
 * cropEditor, the only node with an outline, lands on top of it.
 */
package editor;

public final class ElementHierarchy {
   public final EditorElement root = new EditorElement(null, false);
   public final EditorElement viewElement = new EditorElement(null, false);
   public final EditorElement imageCrop = new EditorElement(null, false);
   public final EditorElement cropEditor = new EditorElement(null, true);

   ElementHierarchy(EditorElement mainImage) {
      root.children.add(viewElement);
      viewElement.children.add(mainImage);
      viewElement.children.add(imageCrop);
      imageCrop.children.add(cropEditor);
   }
}
