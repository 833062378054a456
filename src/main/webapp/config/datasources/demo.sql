CREATE TABLE IF NOT EXISTS product (id INT PRIMARY KEY, name VARCHAR(40), price DECIMAL(8,2));
INSERT INTO product SELECT * FROM (VALUES
  (1, 'Pencil', 0.80), (2, 'Eraser', 1.20), (3, 'Ruler', 2.50), (4, 'Notebook', 3.90),
  (5, 'Stapler', 7.40), (6, 'Scissors', 5.60), (7, 'Glue', 1.90), (8, 'Marker', 2.10),
  (9, 'Folder', 0.95), (10, 'Calculator', 12.00)) v WHERE NOT EXISTS (SELECT 1 FROM product);
